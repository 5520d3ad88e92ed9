package altair.dnn.common.model.layers

//language=rst
/**
 * The core computational part of a :class:`Layer`.
 *
 * :param layer: The parent layer.
 */
case class LayerCore(layer: Layer) extends LayerPart{
  /**
   * Every core has the same fixed id, "core".
   */
  override val id: String = "core"
}

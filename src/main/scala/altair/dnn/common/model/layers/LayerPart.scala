package altair.dnn.common.model.layers

trait LayerPart{
  //id should be unique to a particular output of an indexed layer
  val id: String
  val layer: Layer
  def fid: String = LayerPart.lpFid(layer, id)
  override def toString: String = fid

  def fidIdentical(other: Any): Boolean = {
    // Different runtime classes never match, even with equal fids.
    this.getClass == other.getClass && this.fid == other.asInstanceOf[LayerPart].fid
  }
}

object LayerPart {
  def lpFid(layer: Layer, id: String): String = {
    // An empty id yields just the layer id; otherwise a colon joins them.
    layer.id + (if (id.isEmpty) "" else ":"+id)
  }

  def lIoFid(layer: Layer, id: String, index: Int): String = {
    layer.id + ":"+ index + (if (id.isEmpty) "" else ":"+id)
  }
}

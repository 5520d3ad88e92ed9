/*
 * Represents layer outputs, either direct, holding their own tensor description, or proxies that
 * take id and description from another output and resolve actual through it, so chained proxies
 * share the underlying output's tensorId.
 */
package altair.dnn.common.model.layers

import altair.dnn.common.tensor.TensorDesc

object LayerOut{
  def apply(layer: Layer, index: Int, id: String,
            tensorDesc: TensorDesc): SimpleLayerOut = {
    SimpleLayerOut(layer, index, id, tensorDesc)
  }
}

trait LayerOut extends LayerIoPart{
  //use tensor id to identify NN connectivity
  lazy val tensorId: String = actual.fid

  def logicalSize: Int = {
    // Rounds the bit count up to whole bytes: shape (3,5) at 4 bits gives 60 bits, 7.5, so 8.
    scala.math.ceil(shape.product * qtype.nbits / 8.0).toInt
  }

  def actual: LayerOut = this
}

case class SimpleLayerOut(layer: Layer, index: Int, id: String,
                          tensorDesc: TensorDesc) extends LayerOut  {
}

case class LayerOutProxy(layer: Layer, proxy: LayerOut, index: Int) extends LayerOut{
  override val id: String = proxy.id
  override val tensorDesc: TensorDesc = proxy.tensorDesc
  override def actual: LayerOut = proxy.actual
}

/*
 * Represents a layer's input slots: the factory builds plain inputs, and a proxy stands in for
 * another input. `actual` follows proxy chains to the underlying input.
 */
package altair.dnn.common.model.layers

import altair.dnn.common.tensor.TensorDesc
import uni_extensions.common.FeSemantic.{NoSemantics, Semantics}

object LayerIn {
  def apply(layer: Layer, index: Int, id: String, tensorDesc: TensorDesc,
            expectedSemantics: Semantics): SimpleLayerIn = {
    SimpleLayerIn(layer, index, id, tensorDesc, expectedSemantics)
  }
}

/**
  * Layer input interface.
  */
trait LayerIn extends LayerIoPart {
  def actual: LayerIn = this

  val expectedSemantics: Semantics = NoSemantics
}

/** Simple implementation of layer input. */
case class SimpleLayerIn(layer: Layer, index: Int, id: String,
                         tensorDesc: TensorDesc,
                         override val expectedSemantics: Semantics = NoSemantics
                        ) extends LayerIn {}

/**
  * Layer input that serves as surrogate, proxying another layer input.
  */
case class LayerInProxy(layer: Layer, proxy: LayerIn, index: Int) extends LayerIn {
  /**
   * Recursing lets nested proxies resolve to the innermost non-proxy input.
   */
  override def actual: LayerIn = proxy.actual

  /**
   * Taken from the proxied input at construction; expectedSemantics is not forwarded and stays
   * NoSemantics.
   */
  val (id, tensorDesc) = (proxy.id, proxy.tensorDesc)
}

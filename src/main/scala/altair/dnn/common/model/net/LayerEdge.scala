/*
 * Builds edges between Layer nodes whose metadata keeps the exact (output, input) port pair and
 * whose endpoints are the ports' owning layers. They can be created from a port pair, or from two
 * layers and port indices checked against each layer's port counts. Extraction returns the two
 * ports together with the weight.
 */
package altair.dnn.common.model.net

import altair.dnn.common.model.layers.{Layer, LayerIn, LayerOut}
import altair.graph.lib.graph._
import uni_extensions.common.InnerEdge

object LayerEdge {

  def apply(t: (LayerOut, LayerIn)): LayerEdge = {
    val (layerSourceOut, layerTargetIn) = t
    new LayerEdge(layerSourceOut, layerTargetIn)
  }

  def apply(source: Layer, sourceIndex: Int, target: Layer, targetIndex: Int): LayerEdge = {
    // Indices are zero-based: with 2 outputs, sourceIndex 0 or 1 passes and 2 fails.
    require(source.outputs.size > sourceIndex, s"source index ($sourceIndex) out of bounds in layer $source")
    require(target.inputs.size > targetIndex, s"target index ($targetIndex) out of bounds in layer $target")
    new LayerEdge(source.outputs(sourceIndex), target.inputs(targetIndex))
  }

  def unapply(edge: LayerEdge): Option[(LayerOut, LayerIn, Int)] = {
    edge match {
      // Returns the ports stored as meta at construction plus the weight, 1 unless given.
      case metaEdge: LayerEdge => Option(metaEdge.meta._1, metaEdge.meta._2, metaEdge.weight)
      case _                   => throw new RuntimeException("error unapplying LayerEdge - expecting meta edge")
    }
  }

}

class LayerEdge(
  val layerSourceOut: LayerOut,
  val layerTargetIn:  LayerIn,
  w:                  Int       = 1) extends MetaEdge[Layer, (LayerOut, LayerIn)](Node(layerSourceOut.layer), Node(layerTargetIn.layer), w, (layerSourceOut, layerTargetIn)) with DnnEdge {

  /**
   * Node endpoints come from each port's owning layer, so the graph links whole layers while meta
   * keeps the specific ports.
   */
  override def asStringEdge: InnerEdge = {
    InnerEdge(layerSourceOut.layer.id, layerSourceOut.index, layerTargetIn.layer.id, layerTargetIn.index)
  }
}

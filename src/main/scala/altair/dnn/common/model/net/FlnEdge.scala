/*
 * Models a graph edge between two Fln nodes, carrying the exact output and input ports as the
 * edge's metadata pair and its weight, which defaults to 1. The companion builds edges in two
 * ways. One takes the ports as given, provided their owning layers are Fln instances. The other
 * maps plain layers to their Fln through a supplied map, then finds the Fln ports whose proxy
 * matches the given port.
 */
package altair.dnn.common.model.net

import altair.dnn.common.model.layers.{Layer, LayerIn, LayerInProxy, LayerOut, LayerOutProxy}
import altair.graph.lib.graph._
import uni_extensions.common.InnerEdge

class FlnEdge(
  sourceNode:         Node[Fln],
  targetNode:         Node[Fln],
  val sourceLayerOut: LayerOut,
  val targetLayerIn:  LayerIn,
  w:                  Int       = 1) extends MetaEdge[Fln, (LayerOut, LayerIn)](sourceNode, targetNode, w, (sourceLayerOut, targetLayerIn)) with DnnEdge {

  {
    // Both ports must be proxies; otherwise construction fails with IllegalArgumentException.
    require(sourceLayerOut.isInstanceOf[LayerOutProxy])
    require(targetLayerIn.isInstanceOf[LayerInProxy])
  }

  val layerSourceOut: LayerOut = sourceLayerOut
  val layerTargetIn: LayerIn = targetLayerIn

  override def source: Node[Fln] = super.tail

  override def target: Node[Fln] = super.head

  override def asStringEdge: InnerEdge = {
    // Identifies the edge by owning layer ids and port indices, e.g. output 0 of layer a to input
    // 2 of layer b.
    InnerEdge(sourceLayerOut.layer.id, sourceLayerOut.index, targetLayerIn.layer.id, targetLayerIn.index)
  }

}

object FlnEdge {

  def unapply(e: FlnEdge): Option[(LayerOut, LayerIn)] = Some((e.sourceLayerOut, e.targetLayerIn))

  def apply(sourceOut: LayerOut, targetIn: LayerIn, w: Int = 1): FlnEdge = {
    // Any owning layer that is not an Fln raises RuntimeException.
    val source = sourceOut.layer match {
      case sgl: Fln => Node[Fln](sgl)
      case _        => throw new RuntimeException("not an fln output")
    }
    val target = targetIn.layer match {
      case sgl: Fln => Node[Fln](sgl)
      case _        => throw new RuntimeException("not an fln input")
    }
    new FlnEdge(source, target, sourceOut, targetIn, w)
  }

  def fromLayer(flnMap: Map[Layer, Fln], sourceOut: LayerOut, targetIn: LayerIn, w: Int = 1): FlnEdge = {

    // Both owning layers must be keys of flnMap; a missing key throws NoSuchElementException.
    val source = Node(flnMap(sourceOut.layer))
    val target = Node(flnMap(targetIn.layer))

    // the fln ports whose proxy is the given layer port or its actual port
    val flnSourceOut = source.t.outputs.find(o => o.proxy == sourceOut || o.proxy == sourceOut.actual).get
    // The get throws NoSuchElementException when no port's proxy matches.
    val flnTargetIn = target.t.inputs.find(i => i.proxy == targetIn || i.proxy == targetIn.actual).get

    // The resolved ports must belong to the very Fln instances looked up, compared by reference.
    if (!(source.t eq flnSourceOut.layer))
      require(false, s"wrong source out ${source} != ${sourceOut}")
    require((target.t eq flnTargetIn.layer), s"wrong target in $target != $targetIn")
    new FlnEdge(source, target, flnSourceOut, flnTargetIn, w)

  }

}

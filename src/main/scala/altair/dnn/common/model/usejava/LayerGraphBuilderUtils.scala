/*
 * Builds a Graph[Layer] whose nodes are the given layers and whose edges link a layer output to a
 * layer input, and forms indexed output ids.
 */
package altair.dnn.common.model.usejava

import altair.dnn.common.model.layers._
import altair.dnn.common.model.net.LayerEdge
import altair.graph.lib.graph.{Graph, MetaEdge, Node}

object LayerGraphBuilderUtils {
  def buildGraphFromLayersAndLinks(layers: List[Layer], linksMap: Map[LayerIn, LayerOut]): Graph[Layer] = {

    // Build Layer part graph (internal connections)
    val layerPartGraphEdges = layers.flatMap { layer =>
      val core = layer.core

      val inputsToCore = for (in <- layer.inputs) yield MetaEdge(in, core)(1, in)
      val coreToOutputs = for (out <- layer.outputs) yield MetaEdge(core, out)(1, core)
      // Each input is linked back to the output that feeds it in linksMap, or to null when
      // linksMap has no entry for it.
      val outputsToInputs = for (in <- layer.inputs) yield MetaEdge(linksMap.getOrElse(in, null), in)(1, core)

      inputsToCore ++ coreToOutputs ++ outputsToInputs
    }

    // unify Layer part with Links part

    // keep only distinct edges from a layer output to a layer input, dropping self-loops
    val opedges = layerPartGraphEdges
      .collect {
        case e: MetaEdge[LayerPart, LayerPart] if e.source.t.isInstanceOf[LayerOut] && e.target.t.isInstanceOf[LayerIn] =>
          LayerEdge((e.source.t.asInstanceOf[LayerOut], e.target.t.asInstanceOf[LayerIn]))
      }
      .distinct
      .filter(e => e.target != e.source)

    // Layers with no links still become nodes.
    Graph(opedges, layers.map(Node(_)))
  }

  /**
   * An output id of "" or "0" gives the bare layer id, so ("conv1","0") gives "conv1" and
   * ("conv1","2") gives "conv1:2".
   */
  def indexedOutId(layerId: String, outId: String): String = {
    if (Set("", "0").contains(outId)) layerId else layerId + ":" + outId
  }
}

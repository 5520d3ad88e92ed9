/*
 * Specialises the generic Graph to Layer nodes; the companion's apply defaults the node list to
 * empty, so a graph can be built from edges alone.
 */
package altair.dnn.common.model.graph

import altair.dnn.common.model.layers.Layer
import altair.dnn.common.model.net.LayerEdge
import altair.graph.lib.graph.{Graph, Node}

object LayerGraph {
  def apply(edges: List[LayerEdge], ns: List[Node[Layer]] = Nil) = new LayerGraph(edges, ns)
}

class LayerGraph(override val edges: List[LayerEdge], ns: List[Node[Layer]]) extends Graph[Layer](edges, ns) {}

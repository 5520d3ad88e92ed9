/*
 * Finds a schedule's input and output tensors. Inputs come from Flns headed by a Placeholder, and
 * each takes its id from the Fln's first out-edge. Outputs come from singleton Flns holding an
 * Output that is not output-sync, and each takes its id from the first in-edge.
 */
package altair.dnn.common.allocation

import altair.dnn.common.model.layers.{Output, Placeholder}
import altair.dnn.common.model.net.Fln
import altair.graph.lib.graph.{GraphLike, Node}
import execution_model.TensorId

trait FlnScheduleLike {
  val schedule: List[Fln]

  val graph: GraphLike[Fln]

  def getInputTensors: List[(Placeholder, TensorId)] = {
    schedule.collect {
      case f: Fln if f.nodesByOrder.head.isInstanceOf[Placeholder] =>
        val p = f.nodesByOrder.head.asInstanceOf[Placeholder]
        // head requires the Fln to have at least one out-edge.
        val tid = TensorIdHelper.fromFlnEdge(graph.outEdges(new Node(f)).head)
        (p, tid)
    }
  }

  def getOutputTensors: List[(Output, TensorId)] = {
    schedule.collect {
      case f: Fln if f.isSingleton && f.nodesByOrder.head.isInstanceOf[Output] && !f.nodesByOrder.head
            .asInstanceOf[Output]
            .isOutputSync =>
        val o = f.nodesByOrder.head.asInstanceOf[Output]
        val tid = TensorIdHelper.fromFlnEdge(graph.inEdges(new Node(f)).head)
        o -> tid
    }
  }

}

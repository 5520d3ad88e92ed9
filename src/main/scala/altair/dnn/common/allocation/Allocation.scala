/*
 * Holds a Fln schedule, named output allocation entries and net allocation info, and derives
 * lookup tables from them. Each listing method walks the schedule graph's edges and pairs each
 * source output or target input with the tensor id of the edge's source, then removes duplicates
 * and sorts. The devnull variant also adds one entry per scheduled layer with scratch.
 */
package altair.dnn.common.allocation

import allocation.AllocationEntry
import altair.dnn.common.model.layers._
import altair.dnn.common.model.net.FlnEdge
import execution_model.TensorId
import uni_extensions.common.allocation.NetAllocationInfo

import scala.jdk.CollectionConverters._

case class Allocation(flnSchedule: FlnScheduleLike,
                      outputAllocations: List[(String, AllocationEntry)],
                      allocInfo: NetAllocationInfo) {

  lazy val outputAllocationMap: Map[String, AllocationEntry] = outputAllocations.toMap

  def outputAllocationsJava: java.util.Map[String, AllocationEntry] = outputAllocationMap.asJava

  /**
   * Keyed by each entry's own tensorId rather than its name, so if two entries share a tensorId,
   * the later one wins.
   */
  lazy val outputAllocationWithActualIdsMap: Map[String, AllocationEntry] =
    outputAllocations.map {
      case (_, ae) => ae.tensorId -> ae
    }.toMap

  /**
   * A source output with several out-edges yields repeated pairs, which distinct collapses;
   * sorting by the id string gives a stable order.
   */
  def getAllLayerOutToTensorIds: List[(LayerOut, TensorId)] = {
    flnSchedule.graph.edges
      .collect {
        case FlnEdge(s, _) =>
          val o = s.actual
          val tid =
            TensorIdHelper.apply(o)
          o -> tid
      }
      .distinct
      .sortBy(_._2.toString)
  }

  /** get all layer outputs to tensor ids, with devnull ids included. Layers are also passed with it.
    * None layer outputs refer to devnull entries.
    */
  def getAllLayerOutToTensorIdsWithDN: List[(Option[LayerOut], (String, Layer))] = {
    val normalLos = flnSchedule.graph.edges
      .collect {
        case FlnEdge(s, _) =>
          val o = s.actual
          Some(o) -> (o.tensorId, o.layer)
      }
      .distinct

    // Gathers every node of every scheduled Fln in schedule order and keeps only the layers with
    // scratch.
    val layersWithScratch = flnSchedule.schedule.flatMap(_.nodesByOrder.zipWithIndex).filter {
      case (l, _) => l.hasScratch
    }

    val devNulls = layersWithScratch.map {
      case (l, _) =>
        ((None: Option[LayerOut]), (TensorIdHelper.devNullTensorId(l).toString, l))
    }

    (normalLos ++ devNulls).sortBy(_._2._1)
  }

  /**
   * Inputs fed by the same source output get the same tensor id.
   */
  def getAllLayerInToTensorIds: List[(LayerIn, TensorId)] =
    flnSchedule.graph.edges
      .collect {
        case FlnEdge(s, t) =>
          val i = t.actual
          val o = s.actual
          val tid =
            TensorIdHelper.apply(o)
          i -> tid
      }
      .distinct
      .sortBy(_._2.toString)

}

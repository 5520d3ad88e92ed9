/*
 * Walks the fln graph in topological order and runs FlnMemInfoCalculator on each fln, feeding it
 * the output memory infos of every fln already processed. memInfos gathers those infos together
 * with merged diagnostics and the raw advisor result per fln id. dspExpectedInSerializationInfos
 * gathers the input serialization infos the advisor expects. Both are lazy, so the advisor runs
 * only on first access.
 */
package altair.dnn.common.model.net.dspInfo

import altair.dnn.common.model.layers._
import altair.dnn.common.model.net.{FlnDspData, FlnNet}
import altair.dnn.convert.memcalc.api.JInOutTensorInfos
import altair.graph.lib.graph.Node
import dsp.{DspInfoDiagnostics, DspTensorMemInfo}
import execution_model.TensorId
import uni_extensions.common.FeSerializationInfo

import scala.collection.mutable

case class MemInfoCalculator(flnNet: FlnNet) {

  type TensorIdMap = mutable.Map[TensorId, DspTensorMemInfo]

  // Runs DspAdvisor on every fln in topological order and collects the memory info of the fln outputs
  lazy val memInfos: FlnDspData = {
    var dspInfoDiagnostics: DspInfoDiagnostics = DspInfoDiagnostics.empty
    val memByTensor: TensorIdMap = mutable.Map()
    val memByFln = mutable.Map[String, JInOutTensorInfos]()

    flnNet.flnGraph.topoSort().foreach {
      case Node(fln) =>
        // memByTensor itself is passed as the lookup function, so a tensor id missing from it
        // makes Map.apply throw; the topological order puts producers first.
        val flnDspInfo = FlnMemInfoCalculator(fln, flnNet, memByTensor).dspLayerOutInfos()
        dspInfoDiagnostics = dspInfoDiagnostics.plus(flnDspInfo.inOutTensorInfo)
        memByTensor ++= flnDspInfo.memByTensor
        memByFln += (flnDspInfo.jFlnDesc.getFlnId -> flnDspInfo.inOutTensorInfo)
    }

    FlnDspData(memByTensor, dspInfoDiagnostics, memByFln)
  }

  // Collects the serialization infos that DspAdvisor expects on the inputs of every fln
  lazy val dspExpectedInSerializationInfos: scala.collection.Map[LayerIn, List[FeSerializationInfo]] = {
    val memByTensor: TensorIdMap = mutable.Map()
    val siByTensorIn = mutable.Map[LayerIn, List[FeSerializationInfo]]()

    flnNet.flnGraph.topoSort().foreach {
      case Node(fln) =>
        // Here the lookup is an immutable snapshot taken before this fln's own outputs are added.
        val flnDspInfoCalculator = FlnMemInfoCalculator(fln, flnNet, memByTensor.toMap)
        val flnDspInfos = flnDspInfoCalculator.dspLayerOutInfos()
        val flnInSer = flnDspInfoCalculator.dspExpectedInSerializationInfos()

        memByTensor ++= flnDspInfos.memByTensor
        siByTensorIn ++= flnInSer._1
    }

    siByTensorIn.toMap
  }
}

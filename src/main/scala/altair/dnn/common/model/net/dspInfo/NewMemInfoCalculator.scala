/*
 * Walks the FLN graph in topological order and runs FlnMemInfoCalculator on each FLN, giving it a
 * lookup of tensor memory recorded for earlier FLNs. memInfos collects each FLN's result as a
 * DspMemOfFln. dspExpectedInSerializationInfos repeats the walk with its own tensor map and merges
 * the expected input serialization infos by LayerIn.
 */
package altair.dnn.common.model.net.dspInfo

import altair.dnn.common.model.layers._
import altair.dnn.common.model.net.{Fln, FlnNet}
import dsp.{DspMemInfos, DspMemOfFln, DspTensorMemInfo}
import execution_model.TensorId
import uni_extensions.common.FeSerializationInfo

import scala.collection.mutable
import scala.jdk.CollectionConverters._

case class NewMemInfoCalculator(flnNet: FlnNet){

  lazy val memInfos : DspMemInfos  = {
    val infos = DspMemInfos.empty()

    flnNet.flnGraph.topoSort.foreach(
      node => {
        val fln: Fln = node.t
        // The lookup reads infos while it is still being filled, so the topological order makes
        // sure a producer's tensors are added before a consumer asks for them.
        val flnDspInfo = FlnMemInfoCalculator(fln, flnNet, tid => infos.getMemByTensor(tid)).dspLayerOutInfos
        val memOfFln = new DspMemOfFln(
          flnDspInfo.jFlnDesc, flnDspInfo.memByTensor.asJava,
          flnDspInfo.inOutTensorInfo, fln)

        infos.add(memOfFln)
      }
    )

    infos
  }

  lazy val dspExpectedInSerializationInfos: scala.collection.Map[LayerIn, List[FeSerializationInfo]] = {
    val memByTensor = mutable.Map[TensorId, DspTensorMemInfo]()
    val siByTensorIn = mutable.Map[LayerIn, List[FeSerializationInfo]]()

    flnNet.flnGraph.topoSort.foreach(flnNode => {
      val fln: Fln = flnNode.t
      val flnDspInfoCalculator = FlnMemInfoCalculator(fln, flnNet, memByTensor.toMap)
      val flnDspInfos = flnDspInfoCalculator.dspLayerOutInfos
      val flnInSer = flnDspInfoCalculator.dspExpectedInSerializationInfos
      memByTensor ++= flnDspInfos.memByTensor
      // If a later FLN reports the same LayerIn, its list replaces the earlier one.
      siByTensorIn ++= flnInSer._1
    })

    siByTensorIn.toMap
  }
}

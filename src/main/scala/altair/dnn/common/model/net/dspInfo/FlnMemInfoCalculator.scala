/*
 * Runs DspAdvisor on one fln's description and turns its answer into either per-input
 * serialization infos or per-output memory infos keyed by tensor id. The superclass gets a lookup
 * that reads an input's serialization info from dspInfoHistory by the tensor id of its source, so
 * entries for the producing flns must be available first. Both methods call DspAdvisorHandler
 * afresh. When the advisor reports an invalid result, both log and throw DnnMessageException
 * carrying the fln id and the advisor's message.
 */
package altair.dnn.common.model.net.dspInfo

import altair.dnn.common.errors.DnnMessageException
import altair.dnn.common.model.layers._
import altair.dnn.common.model.net.{Fln, FlnNet}
import altair.dnn.convert.memcalc.api.JInTensorInfo
import dsp.{DspAdvisorErrorMessage, DspAdvisorHandler, DspInfoDiagnostics, DspTensorMemInfo}
import execution_model.TensorId
import memory.PlaceholderMemUtils
import uni_extensions.common.FeSerializationInfo
import uni_extensions.logging.LoggingKt.Logger

import scala.jdk.CollectionConverters._

case class FlnMemInfoCalculator(override val fln: Fln,
                                flnNet: FlnNet,
                                dspInfoHistory: TensorId => DspTensorMemInfo) extends FlnInfoCalculator(fln, flnNet, lo => dspInfoHistory(lo.tid).si) {

  // Serialization infos that DspAdvisor expects on each input of the fln
  def dspExpectedInSerializationInfos(): (scala.collection.Map[LayerIn, List[FeSerializationInfo]], DspInfoDiagnostics) = {
    val dspAdvisorResult = DspAdvisorHandler.calcInOutTensorInfos(buildJFlnDesc)
    if (dspAdvisorResult.isValid) {
      val inTensorInfo = dspAdvisorResult.getInTensorInfos
      // Pairing is by position: the n-th advisor input info belongs to the n-th entry of
      // flnLayerIns, and zip stops at the shorter of the two.
      val serInfos: scala.collection.Map[LayerIn, List[FeSerializationInfo]] = flnLayerIns.zip(inTensorInfo.asScala)
        .map { case (li, tensorInfo: JInTensorInfo) =>
          li -> tensorInfo.getSerializationInfos.asScala
            .map(SerializationInfoJavaConverter.toScala)
            .toList
        }
        .toMap

      (serInfos, DspInfoDiagnostics.fromJava(dspAdvisorResult))
    } else {
      val msg = new DspAdvisorErrorMessage(s"DspAdvisor exception thrown on fln = ${fln.id}\n ${dspAdvisorResult.getMessage}")
      Logger.error(msg)
      throw DnnMessageException(msg)
    }
  }

  def dspLayerOutInfos(): SingleFlnMemInfo = {
    val flnDesc = buildJFlnDesc
    val dspAdvisorResult = DspAdvisorHandler.calcInOutTensorInfos(flnDesc)

    if (dspAdvisorResult.isValid) {
      val outTensorInfo = dspAdvisorResult.getOutTensorInfos

      // DspAdvisor also returns infos for layer scratches; they are marked "devnull" and dropped
      val noDnOutInfo =
      {
        val los = flnSources.groupBy(_.actual.layer)

        // Builds a tag list in the advisor's output order: for each layer in node order, one
        // "real" per source it owns, then one "devnull" if it has a scratch. For example, layer A
        // with two sources and a scratch, then B with one source, gives real, real, devnull, real,
        // so the third advisor info is dropped.
        val fixed = fln.nodesByOrder.flatMap { l =>
          val actualOuts: Seq[Some[String]] = if (los.contains(l)) {
            los(l).map(_ => Some("real"))
          } else Nil

          val dn = if (l.hasScratch) List(Some("devnull")) else List()
          actualOuts ++ dn
        }

        outTensorInfo.asScala.zip(fixed)
          .filter { case (_, definition) => definition.get != "devnull" }
          .map(_._1)
      }

      val nonAdaptedMap: Map[LayerOut, DspTensorMemInfo] = {
        val buf  = scala.collection.mutable.ListBuffer[(LayerOutProxy, DspTensorMemInfo)]()
        // With no advisor outputs the map stays empty; otherwise each source is paired by position
        // with the kept infos.
        if (outTensorInfo.size() != 0) {
          flnSources.zip(noDnOutInfo).foreach {
            case (lo, oti) =>
              buf += lo -> DspTensorMemInfo.of(lo.tid, oti)
          }
        }
        buf.toMap
      }

      def isPlaceholderFln: Boolean = fln.nodesByOrder.head.isInstanceOf[Placeholder]

      def isTransformFln: Boolean = fln.nodesByOrder.head.isInstanceOf[Transform]

      // Guards are tried in order. A placeholder fln gets a padded dynamic size, a transform fln
      // keeps its sizes but takes the serialization info of its first node, and any other fln
      // keeps the advisor info unchanged.
      val resultMap = nonAdaptedMap.collect {
        case (layerOut, dspInfo) if isPlaceholderFln =>
          val placeholderOutSerInfo = dspInfo.si
          layerOut -> new DspTensorMemInfo(dspInfo.outTensor, dspInfo.staticSize, PlaceholderMemUtils.padDynamicSize(dspInfo.dynamicSize), placeholderOutSerInfo)

        case (layerOut, dspInfo) if isTransformFln =>
          val transformOutInfo = fln.nodesByOrder.head.asInstanceOf[Transform].outSerializationInfo
          layerOut -> new DspTensorMemInfo(dspInfo.outTensor, dspInfo.staticSize, dspInfo.dynamicSize, transformOutInfo)

        case (layerOut, dspInfo) =>
          layerOut -> dspInfo
      }

      // Keys become tensor ids only at the end; if two ports share a tid, the entry met later in
      // the merged map wins.
      SingleFlnMemInfo(flnDesc, (resultMap ++ resultMap.collect {
        //dspInfoHistory requires look up with the actual output tids and not the proxy out port tids
        //Let us add the actual tids into the returned result map
        case (out: LayerOut, dspInfo) => out.actual -> dspInfo
      }) map (e => e._1.tid -> e._2), dspAdvisorResult)
    } else {
      val msg = new DspAdvisorErrorMessage(s"DspAdvisor exception thrown on fln = ${fln.id}\n ${dspAdvisorResult.getMessage}")
      Logger.error(msg)
      throw DnnMessageException(msg)
    }
  }
}

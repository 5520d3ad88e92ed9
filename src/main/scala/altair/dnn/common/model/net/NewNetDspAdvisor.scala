/*
 * Adapts the memory and quantization results computed for an FlnNet to the NetAdvisor interface,
 * exposing them per tensor id, per layer output and per layer. Two lazily built calculators do the
 * work. Memory infos from NewMemInfoCalculator are re-keyed into static, dynamic and serialization
 * maps. Quantization infos from QInfoCalculator are converted from Kotlin pair and optional forms
 * into Scala values. Per-layer and per-fln sizes count only outputs consumed by an FlnEdge leaving
 * the owning fln, and scratch sizes are looked up by dev-null tensor id.
 */
package altair.dnn.common.model.net

import java.util

import altair.dnn.common.allocation.TensorIdHelper
import altair.dnn.common.model.layers.{Layer, LayerOut}
import altair.dnn.common.model.net.dspInfo.{DspQInfo, NewMemInfoCalculator, QInfoCalculator}
import altair.dnn.convert.memcalc.api.JFlnDesc
import altair.graph.lib.graph.Node
import altair.dnn.common.model.layers.Const
import dsp.DspTensorMemInfo
import dsp.DspMemInfos
import scala.jdk.CollectionConverters._
import dsp.{DspInfoDiagnostics, DspQTypeInfo, NetAdvisor}
import execution_model.TensorId
import k_common.MemoryFormatter
import message.Severity
import uni_extensions.common.FeSerializationInfo
import uni_extensions.logging.LoggingKt
import sdsplogger.Require

/*
 * Net advisor that provides the DSP memory sizes, serialization infos and quantization infos
 * calculated for the flns of the given net.
 */
case class NewNetDspAdvisor(flnNet: FlnNet) extends NetAdvisor {
  private lazy val memCalculator = new NewMemInfoCalculator(flnNet)
  private lazy val qInfoCalculator = new QInfoCalculator(flnNet)

  def expectedInSerializationInfo(): java.util.Map[TensorId, java.util.List[FeSerializationInfo]] = {
    dspExpectedInSerializationInfo.map(e => e._1 -> e._2.asJava).asJava
  }
  def memInfos(): java.util.Map[TensorId, DspTensorMemInfo] = dspMemInfos.asJava

  def infosForTesting(): DspMemInfos = {
    data
  }

  def qTypeInfos(): util.Map[String, DspQTypeInfo] = {
    qInfoCalculator.dspQInfosKotlin.asJava
  }

  /**
   * Each Java optional second element becomes an Option, and an absent error list becomes None
   * rather than an empty list.
   */
  lazy val dspQInfos = qInfoCalculator.dspQInfosKotlin.map{ case (fln, info) =>
    val inputQInfos = info.inputQInfos.asScala.map{ pair =>
      pair.getFirst -> Option(pair.getSecond.orElse(null))}.toList
    val errorMsgs = if(info.errorMsgs.isEmpty) {
      None
    } else{
      Some(info.errorMsgs.get().asScala.toList)
    }

    fln -> DspQInfo(inputQInfos, info.outputQInfos.asScala.toList, errorMsgs)
  }

  lazy val dspInfoDiagnostics: DspInfoDiagnostics = {
    data.getDspDiagnostics
  }

  /**
   * Holds the same tensor map as dspMemInfos, but forcing it also logs the static totals at debug
   * level; the size and serialization maps below are derived from it.
   */
  private lazy val dspInfos = {
    val all = memCalculator.memInfos.allTensorMems().asScala
    NewNetDspAdvisor.printDspInfoStuff(flnNet, all)
    all
  }
  private lazy val data = memCalculator.memInfos

  def getJFlnDescMem(): java.util.Map[String, JFlnDesc] = {
    data.getJFlnDescMem
  }

  lazy val dspMemInfos: scala.collection.Map[TensorId, DspTensorMemInfo] = {
    data.allTensorMems().asScala
  }

  /**
   * Re-keys the infos by tensor id; the Require fails if two keys share a tid, because the map
   * would then shrink.
   */
  lazy val dspExpectedInSerializationInfo = {
    val expected = memCalculator.dspExpectedInSerializationInfos.map(e=>e._1.tid-> e._2)

    Require.invoke(expected.size == memCalculator.dspExpectedInSerializationInfos.size, "XXX")
    expected
  }

  /**
   * Pairs each fln's tensor ids with the calculator's out-tensor infos by position. The ids are
   * the used layer outputs plus one dev-null tensor per scratch layer, so both sides must list
   * them in the same order; zip drops any surplus.
   */
  private lazy val dnMemMap = {
    data.allOutTensorInfos().asScala.flatMap{ outTensorInfos =>
      val fln = flnNet.flnIdToFln(outTensorInfos._1)
      val usedLos = flnGraph.outEdges(new Node(fln)).collect {
        case edge: FlnEdge => edge.sourceLayerOut.actual
      }

      val tids = fln.nodesByOrder.flatMap(l => {
        val outs = l.outputs.filter(usedLos.contains(_)).map(_.tensorId)
        val dn = if(l.hasScratch) {
          IndexedSeq(TensorIdHelper.devNullTensorId(l).toString)
        } else {
          IndexedSeq()
        }

        outs ++ dn
      })
      tids.zip(outTensorInfos._2.asScala)
    }
  }

  /**
   * Throws NoSuchElementException for a tid that is not in dnMemMap.
   */
  def scratchStaticMemSize(tid: String): Int = {
    dnMemMap(tid).getMemAssignment.getStaticSize
  }

  def scratchDynamicMemSize(tid: String): Int = {
    dnMemMap(tid).getMemAssignment.getDynamicSize
  }

  private lazy val dynamicSizeMap = {
    dspInfos.map{ case (out, dspInfo) => out -> dspInfo.dynamicSize}
  }

  private lazy val staticSizeMap = {
    dspInfos.map{ case (out, dspInfo) => out -> dspInfo.staticSize }
  }

  private lazy val serializationInfoMap = {
    dspInfos.map{ case (out, dspInfo) => out -> dspInfo.si }
  }

  /**
   * Outputs missing from the map report 0 instead of failing.
   */
  def staticMemSize(lo: LayerOut): Int = {
    staticSizeMap.getOrElse(lo.tid, 0)
  }

  def dynamicMemSize(lo: LayerOut): Int = {
    dynamicSizeMap.getOrElse(lo.tid, 0)
  }

  def serializationInfo(lo: LayerOut): FeSerializationInfo = {
    serializationInfoMap.getOrElse(lo.tid, FeSerializationInfo.empty)
  }

  /**
   * Maps the fln id and each of its layers' ids to the summed size of their used outputs. sizeMap
   * must contain every such tid, or the lookup throws. If ids repeat, toMap keeps the last entry.
   */
  private def makeSizeMap(sizeMap: scala.collection.Map[TensorId, Int]) =
    flnGraph.nodesVals.flatMap { fln =>
      fln.id -> actuallyUsedOutputs(fln).map(sizeMap).sum ::
        fln.nodesByOrder.map(l => l.id -> actuallyUsedOutputs(l).map(sizeMap).sum)
    }.toMap

  private lazy val layerDynamicSizeMap = makeSizeMap(dynamicSizeMap)
  private lazy val layerStaticSizeMap = makeSizeMap(staticSizeMap)

  def calcDynamicSize(l: Layer): Int = {
    layerDynamicSizeMap.getOrElse(l.id, 0)
  }

  def calcStaticSize(l: Layer): Int = {
    layerStaticSizeMap.getOrElse(l.id, 0)
  }

  /**
   * Maps each layer to its enclosing fln, so that outIsUsed can find the fln's outgoing edges.
   */
  private lazy val layerToFln = flnGraph.nodes.flatMap(node => node.t.nodesByOrder.map(_ -> node.t)).toMap

  private def actuallyUsedOutputs(l: Layer) = {
    l.outputs.filter(outIsUsed(_, l)).map(_.tid)
  }

  /**
   * An output counts as used only if some FlnEdge leaving the enclosing fln, or the fln itself
   * when l is a Fln, has it as source, compared by actual. Outputs consumed only inside the fln
   * are not counted.
   */
  private def outIsUsed(out: LayerOut, l: Layer): Boolean = {
    val flnEdges = l match {
      case lfln: Fln =>
        flnGraph.outEdges(new Node(lfln))
      case s: Layer =>
        flnGraph.outEdges(new Node(layerToFln(s)))
    }

    val outEdges = flnEdges.collect {
      case f: FlnEdge => f
    }

    outEdges.exists { flnEdge =>
      flnEdge.sourceLayerOut.actual == out.actual
    }
  }

  /**
   * Initialized during construction; the lazy members above read it only when first forced.
   */
  private val flnGraph = flnNet.flnGraph
}

case object NewNetDspAdvisor {
  /**
   * Tensors whose tag maps to no fln give null here, so the Const pattern in the collect drops
   * them.
   */
  private def printDspInfoStuff(flnNet: FlnNet, dspInfos: scala.collection.Map[TensorId, DspTensorMemInfo]): Unit = {
    if (LoggingKt.Logger.isEnabled(Severity.DEBUG)) {

      def layer(tid: TensorId) = {
        flnNet.flnIdToFln.get(tid.tag) match {
          case Some(l) =>
            l.nodesByOrder.head
          case None =>
            // this should not happen - just handling the contract here...
            null
        }
      }

      // Counts only tensors whose fln starts with a Const layer, using that layer's first output.
      val statics = dspInfos.toSeq.map{ case(out, info) => (layer(out), info)}.collect{
        case (l: Const, info) =>
          new StaticOut(l.outputs(0), info.staticSize)}
      val sumActual = MemoryFormatter.get(statics.map(_.actual).sum)
      val sumDsp = MemoryFormatter.get(statics.map(_.dsp).sum)
      LoggingKt.Logger.debug("sum of static memory netto (in framework): " + sumActual)
      LoggingKt.Logger.debug("sum of static memory brutto (in chip): " + sumDsp)
    }
  }

}

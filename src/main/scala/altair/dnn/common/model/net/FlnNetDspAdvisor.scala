/*
 * Answers DSP memory and quantization questions about an FlnNet, computing everything lazily from
 * a MemInfoCalculator and a QInfoCalculator built over the net. The memory result is read once
 * into data, which feeds per-tensor size and serialization lookups. Those are then summed per Fln
 * and per inner layer, counting only outputs that leave their Fln along an FlnEdge.
 */
package altair.dnn.common.model.net

import altair.dnn.common.allocation.TensorIdHelper
import altair.dnn.common.model.layers.{Const, Layer, LayerOut}
import altair.dnn.common.model.net.dspInfo.{DspQInfo, MemInfoCalculator, QInfoCalculator}
import altair.dnn.convert.memcalc.api.JOutTensorInfo
import altair.graph.lib.graph.Node
import dsp.{DspInfoDiagnostics, DspMemInfos, DspQTypeInfo, DspTensorMemInfo, NetAdvisor}
import execution_model.TensorId
import k_common.MemoryFormatter
import message.Severity
import sdsplogger.Require
import uni_extensions.common.FeSerializationInfo
import uni_extensions.logging.LoggingKt

import java.util
import scala.jdk.CollectionConverters._

case class FlnNetDspAdvisor(flnNet: FlnNet) extends NetAdvisor {
  def expectedInSerializationInfo(): java.util.Map[TensorId, java.util.List[FeSerializationInfo]] = dspExpectedInSerializationInfo.map(e => e._1 -> e._2.asJava).asJava

  def memInfos(): util.Map[TensorId, DspTensorMemInfo] = dspMemInfos.asJava

  def qTypeInfos(): java.util.Map[String, DspQTypeInfo] = qInfoCalculator.dspQInfosKotlin.asJava

  /**
   * Rebuilds the calculator's infos as Scala values: each Optional second element becomes an
   * Option (empty becomes None), and absent error messages become None.
   */
  lazy val dspQInfos: Map[String, DspQInfo] = {
    qInfoCalculator.dspQInfosKotlin.map { case (flnName, info) =>
      val inputQInfos = info.inputQInfos.asScala.map(pair ⇒ {
        val opQuantInfo = Option(pair.getSecond.orElse(null))
        pair.getFirst → opQuantInfo
      }).toList

      val errorMsgs = {
        if (info.errorMsgs.isEmpty) None else Some(info.errorMsgs.get.asScala.toList)
      }

      flnName -> new DspQInfo(inputQInfos, info.outputQInfos.asScala.toList, errorMsgs)
    }
  }

  private val flnGraph = flnNet.flnGraph

  lazy val dspInfoDiagnostics: DspInfoDiagnostics = data.dspInfoDiagnostics

  /**
   * Being lazy, the calculation and its debug logging run once, on the first access to any member
   * derived from data.
   */
  private lazy val data = {
    val di = memCalculator.memInfos
    FlnNetDspAdvisor.printDspInfoStuff(flnNet, di.dspInfos)
    di

  }

  private lazy val memCalculator = new MemInfoCalculator(flnNet)

  private lazy val qInfoCalculator = new QInfoCalculator(flnNet)

  lazy val dspMemInfos = data.dspInfos

  lazy val dspExpectedInSerializationInfo = {
    val expected = memCalculator.dspExpectedInSerializationInfos.map(e => e._1.tid -> e._2)
    // Keying by tid could merge distinct keys, so equal sizes confirm that no entry was lost.
    Require.invoke(expected.size == memCalculator.dspExpectedInSerializationInfos.size, "XXX")
    expected
  }

  /**
   * For each Fln, lists its layers in order as that layer's used output ids followed by a dev-null
   * id if it has scratch, then pairs that list by position with the out tensor infos; e.g. L1 [a,
   * dn(L1)] then L2 [b] pairs a, dn(L1), b with infos 0, 1, 2. Zip drops any surplus on either
   * side.
   */
  private lazy val dnMemMap: collection.Map[String, JOutTensorInfo] =
    data.flnMemoryDataWithDN.flatMap { entry ⇒
      val fln = flnNet.flnIdToFln(entry._1)
      val usedLos = flnGraph.outEdges(Node(fln)).collect {
        case fe: FlnEdge ⇒ fe.sourceLayerOut.actual
      }
      val tids = fln.nodesByOrder.flatMap(l ⇒ {
        val outs = l.outputs.filter(o ⇒ usedLos.contains(o)).map(o ⇒ o.tensorId)
        val dn = if (l.hasScratch) IndexedSeq(TensorIdHelper.devNullTensorId(l).toString)
        else IndexedSeq()
        outs ++ dn
      })
      tids.zip(entry._2.getOutTensorInfos.asScala)
    }

  /**
   * Throws if tid has no entry; the dynamic variant below behaves the same.
   */
  def scratchStaticMemSize(tid: String): Int = {
    dnMemMap(tid).getMemAssignment.getStaticSize
  }

  def scratchDynamicMemSize(tid: String): Int = {
    dnMemMap(tid).getMemAssignment.getDynamicSize
  }

  private lazy val dynamicSizeMap = data.dspInfos.map {
    case (out, dspInfo) => (out, dspInfo.dynamicSize)
  }

  private lazy val staticSizeMap = data.dspInfos.map {
    case (out, dspInfo) => (out, dspInfo.staticSize)
  }

  private lazy val serializationInfoMap = data.dspInfos.map {
    case (out, dspInfo) => (out, dspInfo.si)
  }

  /**
   * A tensor without a DSP info counts as 0.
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
   * Applying sizeMap throws on a used output without an entry. E.g. a layer whose outputs are A
   * (used, 100) and B (unused, 50) gets 100.
   */
  private def makeSizeMap(sizeMap: collection.Map[TensorId, Int]): Map[String, Int] = {
    def actuallyUsedOutputs(l: Layer) = {
      l.outputs.filter(outIsUsed(_, l)).map(_.tid)
    }

    flnGraph.nodesVals.flatMap(fln => {
      (fln.id -> actuallyUsedOutputs(fln).map(sizeMap).sum) ::
        fln.nodesByOrder.map(l => l.id -> actuallyUsedOutputs(l).map(sizeMap).sum)
    }).toMap
  }

  private lazy val layerDynamicSizeMap: Map[String, Int] = makeSizeMap(dynamicSizeMap)
  private lazy val layerStaticSizeMap: Map[String, Int] = makeSizeMap(staticSizeMap)

  def calcDynamicSize(l: Layer): Int = layerDynamicSizeMap.getOrElse(l.id, 0)

  def calcStaticSize(l: Layer): Int = layerStaticSizeMap.getOrElse(l.id, 0)

  /**
   * Maps each inner layer to the Fln that contains it.
   */
  private lazy val layerToFln = flnGraph.nodes.flatMap(node ⇒ node.t.nodesByOrder.map(layer ⇒ layer → node.t)).toMap

  def infosForTesting(): DspMemInfos = {
    DspMemInfos.empty
  }

  /**
   * An inner layer is judged by its enclosing Fln's outgoing edges, so an output consumed only
   * inside the Fln counts as unused. The Fln case must stay first.
   */
  private def outIsUsed(out: LayerOut, l: Layer): Boolean = {

    val outs = l match {
      case f: Fln ⇒ flnGraph.outEdges(Node(f))
      case layer: Layer ⇒ flnGraph.outEdges(Node(layerToFln(layer)))
    }

    val outEdges = outs.collect({ case flnEdge: FlnEdge ⇒ flnEdge})
    outEdges.exists(flnEdge ⇒ flnEdge.sourceLayerOut.actual == out.actual)
  }

}

case object FlnNetDspAdvisor {

  /**
   * Runs only at DEBUG level. A tid whose tag names no Fln yields null, which the Const pattern
   * skips. Netto is the summed shape products, while brutto is the summed DSP static sizes.
   */
  private def printDspInfoStuff(flnNet: FlnNet, dspInfos: collection.Map[TensorId, DspTensorMemInfo]): Unit = if (LoggingKt.Logger.isEnabled(Severity.DEBUG)) {
    def layer(tid: TensorId): Layer = {
      flnNet.flnIdToFln.get(tid.tag) match {
        case Some(l) => l.nodesByOrder.head
        case None => null
      }
    }

    class StaticOut(out: LayerOut, val dsp: Int) {
      val actual = out.shape.product
      override val toString: String = s"${out.fid},$actual,$dsp"
    }
    val statics =
      dspInfos.toSeq.map { case (out, i) => layer(out) -> i }.collect { case (l: Const, info) => new StaticOut(l.outputs(0), info.staticSize) }

    val sumActual = MemoryFormatter.get(statics.map(_.actual).sum)
    val sumDsp = MemoryFormatter.get(statics.map(_.dsp).sum)
    LoggingKt.Logger.debug(s"sum of static memory netto (in framework): ${sumActual}")
    LoggingKt.Logger.debug(s"sum of static memory brutto (in chip): ${sumDsp}")
  }
}

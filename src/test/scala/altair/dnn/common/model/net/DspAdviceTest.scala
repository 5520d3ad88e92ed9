/*
 * Builds a small fln net: a placeholder, two consts, a fused conv+relu fln "cr", and an output. It
 * checks that FlnNetDspAdvisor, NewNetDspAdvisor, the memory and qinfo calculators and FlnNet
 * itself report the same per-tensor static and dynamic sizes, expected input serialization infos,
 * scratch sizes and qtypes. A second test checks that a negative dimension makes each advisor call
 * throw DnnMessageException naming the failing fln.
 */
package altair.dnn.common.model.net

import altair.dnn.common.errors.DnnMessageException
import altair.dnn.common.loader.MutableTensor
import altair.dnn.common.model.QtypeScala
import altair.dnn.common.model.layers._
import altair.dnn.common.model.net.dspInfo.{MemInfoCalculator, NewMemInfoCalculator, QInfoCalculator}
import altair.dnn.common.tensor.{ShapeScala, Tensor, TensorDesc, TensorOutInfo}
import altair.graph.lib.graph.Graph
import execution_model.{AxisConvention, TensorId}
import helpers.Cfg2d
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import uni.model.model.uni.layer.DataFormat
import uni_extensions.common.FeSerializationInfo
import uni_extensions.common.FeSerializationInfo.AxisInfo

import scala.jdk.CollectionConverters._
import scala.reflect.Selectable.reflectiveSelectable

class DspAdviceTest {

  /** The members both advisors have beside NetAdvisor's. */
  private type Advisor = dsp.NetAdvisor {
    // These members are reached through reflectiveSelectable, so one loop can drive both advisors
    // even though they share only NetAdvisor.
    def staticMemSize(lo: LayerOut): Int
    def dynamicMemSize(lo: LayerOut): Int
    def serializationInfo(lo: LayerOut): FeSerializationInfo
    def calcStaticSize(l: Layer): Int
    def calcDynamicSize(l: Layer): Int
    def dspQInfos: Map[String, dspInfo.DspQInfo]
  }

  /**
   * Signed 8-bit qtype with ML 4 on axis -1. The assertions show this axis resolved to rank - 1
   * for each tensor.
   */
  private val q = QtypeScala.fromSignedBoolean(true, IndexedSeq(4f), -1, 8)
  /**
   * Non-dense serialization info for the placeholder. It is expected unchanged as the placeholder
   * output's info and as what "cr" expects on its first input.
   */
  private val inSi = new FeSerializationInfo(List(new AxisInfo(1, 0, 0), new AxisInfo(0, 1, 1), new AxisInfo(2, 0, 0)).asJava, 2)

  /**
   * One AxisInfo(i, 0, 0) per axis with null as the second argument; every tensor other than the
   * placeholder's is expected in this form.
   */
  private def dense(rank: Int) = new FeSerializationInfo((0 until rank).map(new AxisInfo(_, 0, 0)).asJava, null)

  private def placeholder(shape: ShapeScala) = new Placeholder("in", new MutableTensor(), AxisConvention.HWC, 0, shape, inSi,
    outTensorInfo = IndexedSeq(TensorOutInfo(q)))

  /** in(3x3x2) -> fln "cr" = [conv 3x3 -> 4 channels (has scratch), relu] -> out; w and b are consts of conv. */
  private def net() = {
    val in = placeholder(ShapeScala(3, 3, 2))
    val w = Const("w", Tensor(Array.fill(72)(0.5f), ShapeScala(3, 3, 2, 4), q), TensorOutInfo(q), None)
    val b = Const("b", Tensor(Array.fill(4)(0.5f), ShapeScala(4), q), TensorOutInfo(q), None)
    val conv = Conv2D("conv", 1, Cfg2d(3, 3, 1, 1, 1, 1, 1, 1), DataFormat.HWC, Conv2D.inputFiltersExpectedSemantics,
      IndexedSeq(in.outTensorDesc, w.outTensorDesc, b.outTensorDesc), IndexedSeq(TensorOutInfo(q)))
    val relu = new Relu("relu", IndexedSeq(conv.outTensorDesc), IndexedSeq(TensorOutInfo(q)))
    val out = new Output("out", 0, IndexedSeq(relu.outTensorDesc))
    val cr = Fln(Graph(List(LayerEdge(conv, 0, relu, 0))), "cr")
    // Every layer outside "cr" gets its own SingletonFln under its own id, which gives the fln ids
    // in, w, b, cr and out.
    val flns: Map[Layer, Fln] = Map(conv -> cr, relu -> cr) ++ List(in, w, b, out).map(l => l -> SingletonFln(l, l.id))
    val edges = List(LayerEdge(in, 0, conv, 0), LayerEdge(w, 0, conv, 1), LayerEdge(b, 0, conv, 2), LayerEdge(relu, 0, out, 0))
    (FlnNet("n", Graph(edges.map(e => FlnEdge.fromLayer(flns, e.layerSourceOut, e.layerTargetIn))), AxisConvention.HWC, "n", Map()),
      Map("in" -> in, "w" -> w, "b" -> b, "conv" -> conv, "relu" -> relu))
  }

  @Test def advisesEveryFlnThroughBothAdvisorsAndTheNet(): Unit = {
    val (flnNet, l) = net()
    val cr = flnNet.flnIdToFln("cr")
    // Keys each size map by tensor id string so that maps from different calculators compare
    // equal; the value is (static, dynamic).
    val sizes = (m: collection.Map[TensorId, dsp.DspTensorMemInfo]) =>
      m.map { case (t, i) => t.toString -> (i.staticSize, i.dynamicSize) }.toMap
    // placeholder 18 B padded to 32; consts static; the scratch of conv (18 B) is no output of "cr"
    val expectedSizes = Map("in" -> (0, 32), "w" -> (72, 0), "b" -> (4, 0), "cr" -> (0, 36), "relu" -> (0, 36))
    // the placeholder's serialization reaches the fln that reads it; the others are dense
    val expectedIn = Map("cr" -> List(inSi), "cr:1" -> List(dense(4)), "cr:2" -> List(dense(1)), "out" -> List(dense(3)))

    val flnAdvisor = FlnNetDspAdvisor(flnNet)
    val newAdvisor = NewNetDspAdvisor(flnNet)
    // Consts are static only and activations are dynamic only. w takes 3·3·2·4 = 72 bytes at 8
    // bits, and relu's 3x3x4 output takes 36.
    assertEquals(expectedSizes, sizes(MemInfoCalculator(flnNet).memInfos.dspInfos))
    assertEquals(expectedSizes, sizes(NewMemInfoCalculator(flnNet).memInfos.allTensorMems().asScala))
    assertEquals(expectedSizes, sizes(flnNet.memInfoPerLayerOut))
    assertEquals(expectedIn, flnNet.expectedInSiPerLayerIn.map { case (t, s) => t.toString -> s }.toMap)
    for (advisor <- List[Advisor](flnAdvisor, newAdvisor)) {
      assertEquals(expectedSizes, sizes(advisor.memInfos().asScala))
      assertEquals(expectedIn, advisor.expectedInSerializationInfo().asScala.map { case (t, s) => t.toString -> s.asScala.toList }.toMap)
      // The conv's scratch is addressed as "conv:1": 18 dynamic bytes and no static ones.
      assertEquals((18, 0), (advisor.scratchDynamicMemSize("conv:1"), advisor.scratchStaticMemSize("conv:1")))
      assertEquals(inSi, advisor.serializationInfo(l("in").output))
      // Inside the fused fln, the conv's output gets no dynamic size (0), while relu and the cr
      // fln each report 36.
      assertEquals((72, 36, 0), (advisor.staticMemSize(l("w").output), advisor.dynamicMemSize(l("relu").output), advisor.calcDynamicSize(l("conv"))))
      assertEquals((36, 36, 4), (advisor.calcDynamicSize(cr), advisor.calcDynamicSize(l("relu")), advisor.calcStaticSize(l("b"))))
      // Ranks 3, 4 and 1 for in, w and b turn the ML axis -1 into 2, 3 and 0.
      val crQ = advisor.qTypeInfos().get("cr")
      // the qtypes as the tensors hold them: ml axis -1 resolved against each rank
      assertEquals((List(q.withMl(2, q.ml), q.withMl(3, q.ml), q.withMl(0, q.ml)), List(q.withMl(2, q.ml))),
        (crQ.inputQInfos.asScala.map(_.getFirst).toList, crQ.outputQInfos.asScala.toList))
      // The second element of the dsp qinfo for cr's first input is None.
      assertEquals(None, advisor.dspQInfos("cr").inputQInfos.head._2)
    }
    // FlnNet answers the same size queries directly, with the same numbers the advisors give.
    assertEquals(18, flnNet.scratchDynamicMemSize("conv:1"))
    assertEquals((72, 36, 36, 4), (flnNet.staticMemSize(l("w").output), flnNet.dynamicMemSize(l("relu").output),
      flnNet.calcDynamicSize(cr), flnNet.calcStaticSize(l("b"))))
    assertEquals(inSi, flnNet.serializationInfo(l("in").output))
    // One entry per fln id, the singletons included.
    assertEquals(Set("in", "w", "b", "cr", "out"), flnNet.dspFlnQInfos.keySet)
    assertEquals(List(q.withMl(2, q.ml)), QInfoCalculator(flnNet).getDspQInfoByNodeName.get("in").outputQInfos.asScala.toList)
  }

  @Test def advisorFailureNamesTheFln(): Unit = {
    val in = placeholder(ShapeScala(3, 3, 2))
    // The relu's declared input carries -1 as its first dimension. fromLayerGraph gives it its own
    // fln, so the error should name "relu".
    val relu = new Relu("relu", IndexedSeq(TensorDesc(ShapeScala(-1, 3, 2), q)), IndexedSeq(TensorOutInfo(q)))
    val out = new Output("out", 0, IndexedSeq(relu.outTensorDesc))
    val layerNet = LayerNet("n", Graph(List(LayerEdge(in, 0, relu, 0), LayerEdge(relu, 0, out, 0))), AxisConvention.HWC, "n", Map())
    val flnNet = FlnNet.fromLayerGraph(layerNet)
    // Each call is wrapped in a thunk so that assertThrows runs it, and each one builds a fresh
    // advisor.
    for (advice <- List(() => FlnNetDspAdvisor(flnNet).memInfos(), () => NewNetDspAdvisor(flnNet).memInfos(),
      () => NewNetDspAdvisor(flnNet).expectedInSerializationInfo())) {
      val e = assertThrows(classOf[DnnMessageException], () => advice())
      assertTrue(e.getMessage.contains("fln = relu") && e.getMessage.contains("negative dimension"), e.getMessage)
    }
  }
}

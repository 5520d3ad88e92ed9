/*
 * Tests LayerNet's checks on small conv, pool, concat and reshape nets. After a placeholder is
 * swapped, refresh re-infers every shape; before that, verifyShapes reports the stale edges, and
 * it reports layer errors of its own. ShapesValidator throws on such problems. verifyQuantization
 * lists float outputs that are not dropped, and validateSameShapes compares each layer's shapes
 * with an externally given map keyed by layer id.
 */
package altair.dnn.common.model.net

import altair.dnn.common.model.QtypeScala
import altair.dnn.common.model.layers._
import altair.dnn.common.model.net.action.ShapesValidator
import altair.dnn.common.tensor.{ShapeScala, Tensor, TensorDesc, TensorOutInfo}
import altair.graph.lib.graph.Graph
import execution_model.AxisConvention
import helpers.Cfg2d
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import sdsplogger.SdspFailException
import uni.model.model.uni.layer.{DataFormat, Shape}
import uni_extensions.common.{FeSerializationInfo, Xtype}
import uni_extensions.common.FeSemantic.{IN_CHANNELS, KERNEL_H, KERNEL_W, OUT_CHANNELS, Semantics}

import scala.jdk.CollectionConverters._

class LayerNetTest {

  private val q8 = QtypeScala.xtype(true, IndexedSeq(0.5f), 0, 8)
  /**
   * No qtype, so tensors that use it stay float.
   */
  private val fl = Xtype.noQtype

  private def info(q: Xtype) = IndexedSeq(TensorOutInfo(q))
  private def ph(dims: Int*) =
    new Placeholder("in", null, AxisConvention.HWC, 0, ShapeScala(dims: _*), FeSerializationInfo.empty, outTensorInfo = info(q8))
  /**
   * Fills the const with 0.5; the element count is the product of the dims.
   */
  private def const(id: String, dims: Int*) =
    Const(id, Tensor(Array.fill(dims.product)(0.5f), ShapeScala(dims: _*), q8), TensorOutInfo(q8), None)
  // 3x3 kernel, stride 1, padding 1: keeps H and W
  private def conv(x: Layer, w: Layer, q: Xtype = q8) =
    Conv2D("conv", 1, Cfg2d(3, 3, 1, 1, 1, 1, 1, 1), DataFormat.HWC, Conv2D.inputFiltersExpectedSemantics,
      IndexedSeq(x.outTensorDesc, w.outTensorDesc), info(q))
  // 2x2 kernel, stride 2: halves H and W
  private def pool(id: String, x: Layer, q: Xtype = q8) =
    new MaxPool(id, Cfg2d(2, 2, 2, 2, 0, 0, 0, 0), DataFormat.HWC, IndexedSeq(x.outTensorDesc), info(q))
  private def concat(a: Layer, b: Layer) =
    new Concat("cat", 2, IndexedSeq(a.outTensorDesc, b.outTensorDesc), info(q8))
  /**
   * Every net built here uses the HWC axis convention and no extra properties.
   */
  private def net(edges: LayerEdge*) = LayerNet("n", Graph(edges.toList), AxisConvention.HWC, "id0", Map())
  /**
   * Throws NoSuchElementException when no layer has that id.
   */
  private def layer(n: LayerNet, id: String) = n.layers.find(_.id == id).get

  /** in -> conv(w) -> pool -> cat(pool, pool2(in)) -> reshape(-1, 7) -> out */
  private def goodNet(h: Int): LayerNet = {
    // For h = 8: conv is 8x8x4, pool 4x4x4, pool2 4x4x3 and cat 4x4x7.
    val in = ph(h, h, 3)
    val w = const("w", 3, 3, 3, 4)
    val c = conv(in, w)
    val p = pool("pool", c)
    val p2 = pool("pool2", in)
    val cat = concat(p, p2)
    // The -1 is inferred: (h/2)·(h/2)·7 elements over rows of 7, which gives 64 rows for h = 16.
    val flat = new Reshape("flat", ShapeScala(-1, 7), IndexedSeq(cat.outTensorDesc), info(q8))
    val out = new Output("out", 0, IndexedSeq(flat.outTensorDesc))
    net(LayerEdge(in, 0, c, 0), LayerEdge(w, 0, c, 1), LayerEdge(c, 0, p, 0), LayerEdge(in, 0, p2, 0),
      LayerEdge(p, 0, cat, 0), LayerEdge(p2, 0, cat, 1), LayerEdge(cat, 0, flat, 0), LayerEdge(flat, 0, out, 0))
  }

  /** the net with its placeholder replaced by one of a new shape, not refreshed yet */
  private def withInput(n: LayerNet, dims: Int*): LayerNet = {
    // The graph's edges are cast to LayerEdge to feed replaceLayersByMap.
    val edges = n.layerGraph.edges.map(_.asInstanceOf[LayerEdge])
    n.clone(layerGraph = LayerNet.replaceLayersByMap(edges, Map(layer(n, "in") -> ph(dims: _*))))
  }

  @Test def refreshReinfersShapesInOrder(): Unit = {
    val refreshed = withInput(goodNet(8), 16, 16, 3).refresh
    val shapes = refreshed.layers.map(l => l.id -> l.outShapes.map(_.toList).toList).toMap
    assertEquals(List(List(16, 16, 4)), shapes("conv"))
    assertEquals(List(List(8, 8, 4)), shapes("pool"))
    assertEquals(List(List(8, 8, 3)), shapes("pool2"))
    assertEquals(List(List(8, 8, 7)), shapes("cat"))
    assertEquals(List(List(64, 7)), shapes("flat"))
    assertEquals(List(64, 7), layer(refreshed, "out").inputShape.toList)
    // Refresh keeps all 8 edges.
    assertEquals(8, refreshed.layerGraph.edges.size)
    assertEquals(Nil, refreshed.verifyShapes)
  }

  @Test def verifyShapesListsEdgesThenLayers(): Unit = {
    // the stale edges of a replaced input
    val stale = withInput(goodNet(8), 16, 16, 3).verifyShapes
    // The two edges out of the replaced placeholder (into conv and into pool2) still expect
    // (8,8,3).
    assertEquals(2, stale.size, stale.toString)
    assertTrue(stale.forall(_.startsWith("illegal edge: ")), stale.toString)
    assertTrue(stale.exists(_.contains("target in shape: (8,8,3)")), stale.toString)

    // filter of 2 input channels on a 3-channel input; concat of (8,8,4) and (4,4,2) on axis 2
    val in = ph(8, 8, 3)
    val w = const("w", 3, 3, 2, 4)
    val c = conv(in, w)
    val b = const("b", 4, 4, 2)
    val cat = concat(c, b)
    val bad = net(LayerEdge(in, 0, c, 0), LayerEdge(w, 0, c, 1), LayerEdge(c, 0, cat, 0), LayerEdge(b, 0, cat, 1))
    // One problem per layer: conv sees 3 input channels against a filter of 2, and cat receives
    // (8,8,4) and (4,4,2).
    val problems = bad.verifyShapes
    assertEquals(2, problems.size, problems.toString)
    assertTrue(problems.exists(p => p.startsWith("Layer conv: ") && p.contains("Input channels = 3, Filter input channels = 2")), problems.toString)
    assertTrue(problems.exists(_.startsWith("Layer cat: in Concat layer 'cat' input shapes mismatch")), problems.toString)
  }

  @Test def layerShapeRules(): Unit = {
    // a per-channel qtype keeps pointing at the channels when BroadcastTo adds leading dims
    val perCh = QtypeScala.xtype(true, IndexedSeq(1f, 2f, 4f), 0, 8)
    // The (3) tensor broadcasts to (2, 4, 3); its 3 channels are the last axis.
    assertEquals(List(2, 4, 3), BroadcastTo("b", ShapeScala(2, 4, 3), IndexedSeq(TensorDesc(ShapeScala(3), perCh))).outShape.toList)
    // output channels are read where the filter layout puts them
    val in = ph(8, 8, 3)
    val w = const("w", 4, 3, 3, 3)
    // With OUT_CHANNELS first in the filter semantics, the (4,3,3,3) filter gives 4 output
    // channels.
    val c = Conv2D("conv", 1, Cfg2d(3, 3, 1, 1, 1, 1, 1, 1), DataFormat.HWC, Semantics.of(OUT_CHANNELS, KERNEL_H, KERNEL_W, IN_CHANNELS),
      IndexedSeq(in.outTensorDesc, w.outTensorDesc), info(q8))
    assertEquals((List(8, 8, 4), None), (c.outShape.toList, c.verifyShapes()))
    // a MatMulBias over the last axis of a batched 3d input
    val fc = new MatMulBias("fc", false, IndexedSeq(TensorDesc(ShapeScala(1, 8, 16, 32), q8), const("fw", 32, 64).outTensorDesc,
      const("fb", 64).outTensorDesc), info(q8))
    // The last axis, 32, meets the 32x64 weight and becomes 64, while the leading (1, 8, 16) are
    // kept.
    assertEquals((List(1, 8, 16, 64), None), (fc.outShape.toList, fc.verifyShapes()))
  }

  @Test def shapesValidator(): Unit = {
    val good = goodNet(8)
    // A valid net comes back as the same instance.
    assertSame(good, ShapesValidator().execute(good))
    // A 4x4x3 input leaves the edges expecting 8x8x3, so execute throws.
    val e = assertThrows(classOf[IllegalArgumentException], () => ShapesValidator().execute(withInput(good, 4, 4, 3)))
    assertTrue(e.getMessage.contains("illegal edge"), e.getMessage)
  }

  @Test def verifyQuantizationListsFloatOutputsNotDropped(): Unit = {
    val in = ph(8, 8, 3)
    val w = const("w", 3, 3, 3, 4)
    val c = conv(in, w, fl)
    val p = pool("pool", in, fl)
    // output 0 (quantized) is left unconnected, output 1 (float) is dropped
    val split = new Split("split", 0, 2, IndexedSeq(), IndexedSeq(in.outTensorDesc), IndexedSeq(TensorOutInfo(q8), TensorOutInfo(fl)))
    // conv's float output goes into a DevNull, so conv is not reported.
    val drop1 = new DevNull("drop1", false, IndexedSeq(c.outTensorDesc))
    val drop2 = new DevNull("drop2", false, IndexedSeq(split.outTensorDescs(1)))
    val out = new Output("out", 0, IndexedSeq(p.outTensorDesc))
    val n = net(LayerEdge(in, 0, c, 0), LayerEdge(w, 0, c, 1), LayerEdge(c, 0, drop1, 0), LayerEdge(in, 0, p, 0),
      LayerEdge(p, 0, out, 0), LayerEdge(in, 0, split, 0), LayerEdge(split, 1, drop2, 0))
    // Only pool's float output reaches a non-DevNull consumer (the Output); split's unconnected
    // quantized output 0 is not reported.
    assertEquals(List("Layer MaxPool: pool is not quantized"), n.verifyQuantization)
  }

  @Test def validateSameShapes(): Unit = {
    val in = ph(8, 8, 3)
    val w = const("w", 3, 3, 3, 4)
    val c = conv(in, w)
    val out = new Output("out", 0, IndexedSeq(c.outTensorDesc))
    val n = net(LayerEdge(in, 0, c, 0), LayerEdge(w, 0, c, 1), LayerEdge(c, 0, out, 0))
    // Builds the Java map from layer id to its list of uni Shapes that validateSameShapes takes.
    def shapes(entries: (String, List[List[Int]])*) =
      entries.map { case (id, ss) => id -> ss.map(s => new Shape(s.map(Int.box).asJava)).asJava }.toMap.asJava
    // conv is given (8,8,5) against its computed (8,8,4); out has no outputs, so its list is
    // empty.
    val given = List("in" -> List(List(8, 8, 3)), "w" -> List(List(3, 3, 3, 4)), "conv" -> List(List(8, 8, 5)), "out" -> Nil)
    val diffs = n.validateSameShapes(shapes(given: _*)).asScala
    assertEquals(1, diffs.size, diffs.toString)
    assertTrue(diffs.head.startsWith("in layer 'conv' shapes are not the same"), diffs.head)

    // Dropping "out" from the map makes a net layer missing, which throws SdspFailException
    // instead of producing a diff.
    val e = assertThrows(classOf[SdspFailException], () => n.validateSameShapes(shapes(given.init: _*)))
    assertTrue(e.getMessage.contains("layer 'out' not found"), e.getMessage)
  }
}

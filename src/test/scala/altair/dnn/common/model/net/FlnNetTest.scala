/*
 * Tests FlnNet, the graph of fln nodes built over a LayerNet. fromLayerGraph turns plain layers
 * into SingletonFln nodes and a fused layer into one multi-layer Fln, and refresh re-infers shapes
 * without losing that grouping. Other tests cover data formats per fln and per layer, significant
 * layers, and conversion back to a LayerNet, including a save and load round trip. Parts builds
 * the shared fixture: a conv→pool fused layer "blk" beside a plain pool on the same input, joined
 * by a concat.
 */
package altair.dnn.common.model.net

import altair.dnn.common.loader.PlainTensor
import altair.dnn.common.model.QtypeScala
import altair.dnn.common.model.layers._
import altair.dnn.common.serialization.unimodel.{UniGraphBuilder, UniGraphLoader}
import altair.dnn.common.tensor.{ShapeScala, Tensor, TensorDesc, TensorOutInfo}
import altair.dnn.common.util.NetComparator
import altair.graph.lib.graph.{Graph, Node}
import altair.graph.lib.matcher.Matcher
import execution_model.AxisConvention
import helpers.Cfg2d
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import sdsplogger.SdspFailException
import uni.model.model.uni.layer.DataFormat
import uni_extensions.common.{FeSerializationInfo, Xtype}

import java.nio.file.Path

class FlnNetTest {

  /**
   * Signed 8-bit qtype with one ML of 0.5 on axis 0, used for every tensor here.
   */
  private val q8 = QtypeScala.xtype(true, IndexedSeq(0.5f), 0, 8)

  private def info(q: Xtype) = IndexedSeq(TensorOutInfo(q))
  /**
   * Always has id "in", a null tensor, the CHW axis convention and an empty serialization info.
   */
  private def ph(dims: Int*) =
    new Placeholder("in", null, AxisConvention.CHW, 0, ShapeScala(dims: _*), FeSerializationInfo.empty, outTensorInfo = info(q8))
  /**
   * A 2x2 kernel with stride 2 and no padding halves H and W.
   */
  private def pool(id: String, x: Layer) =
    new MaxPool(id, Cfg2d(2, 2, 2, 2, 0, 0, 0, 0), DataFormat.HWC, IndexedSeq(x.outTensorDesc), info(q8))

  /**
   * h is the input height and width. conv keeps h, the pools halve it, so for h = 8 blk gives
   * 4x4x4, pool2 gives 4x4x3 and cat gives 4x4x7.
   */
  private class Parts(h: Int) {
    val in = ph(h, h, 3)
    /**
     * 108 = 3·3·3·4: a 3x3 kernel, 3 input channels and 4 output channels.
     */
    val w = Const("w", Tensor(Array.fill(108)(0.5f), ShapeScala(3, 3, 3, 4), q8), TensorOutInfo(q8), None)
    val conv = Conv2D("conv", 1, Cfg2d(3, 3, 1, 1, 1, 1, 1, 1), DataFormat.HWC, Conv2D.inputFiltersExpectedSemantics,
      IndexedSeq(in.outTensorDesc, w.outTensorDesc), info(q8))
    val pool1 = pool("pool", conv)
    // conv -> pool fused into one layer "blk" with the external ports conv.input, conv.weights and pool.output
    val blk = Fln(Graph[Layer](List(LayerEdge(conv, 0, pool1, 0))), "blk").asScalaFusedLayer
    val pool2 = pool("pool2", in)
    val cat = new Concat("cat", 2, IndexedSeq(blk.outTensorDesc, pool2.outTensorDesc), info(q8))
    val out = new Output("out", 0, IndexedSeq(cat.outTensorDesc))
    val net = LayerNet("n", Graph(List(LayerEdge(in, 0, blk, 0), LayerEdge(w, 0, blk, 1), LayerEdge(in, 0, pool2, 0),
      LayerEdge(blk, 0, cat, 0), LayerEdge(pool2, 0, cat, 1), LayerEdge(cat, 0, out, 0))), AxisConvention.CHW, "id0", Map("k" -> "v"))
    /**
     * Being lazy, the fln net is built on first use, so tests that only need net do not build it.
     */
    lazy val flnNet = FlnNet.fromLayerGraph(net)
    def fln(id: String): Fln = flnNet.flnIdToFln(id)
  }

  @Test def fromLayerGraphWrapsLayersAndFusedLayers(): Unit = {
    val p = new Parts(8)
    val n = p.flnNet
    assertEquals(Set("in", "w", "blk", "pool2", "cat", "out"), n.flnGraph.nodesVals.map(_.id).toSet)
    // Only blk is a multi-layer Fln; every other node is a SingletonFln.
    assertEquals(List("blk"), n.flnGraph.nodesVals.filterNot(_.isInstanceOf[SingletonFln]).map(_.id))
    val blk = p.fln("blk")
    assertEquals("C2D_MP", blk.kind)
    assertEquals(List(p.conv, p.pool1), blk.nodesByOrder)
    // actual maps the fln's ports to its inner layers: the inputs to conv's two inputs and the
    // output to pool's.
    assertEquals(List(p.conv.inputs(0), p.conv.inputs(1)), blk.inputs.map(_.actual).toList)
    assertEquals(List(p.pool1.output), blk.outputs.map(_.actual).toList)
    assertSame(p.cat, p.fln("cat").asInstanceOf[SingletonFln].layer)
    // Flattens each fln edge to (source fln, output index, target fln, input index) so the graph
    // compares as a set.
    val edges = n.allEdges.map(e => (e.source.t.id, e.sourceLayerOut.index, e.target.t.id, e.targetLayerIn.index)).toSet
    assertEquals(Set(("in", 0, "blk", 0), ("w", 0, "blk", 1), ("in", 0, "pool2", 0), ("blk", 0, "cat", 0),
      ("pool2", 0, "cat", 1), ("cat", 0, "out", 0)), edges)
    // With h = 8, conv keeps 8x8 and the pool inside blk halves it to 4x4 with conv's 4 channels.
    assertEquals(List(4, 4, 4), blk.outputs(0).shape.toList)
  }

  @Test def refreshKeepsFlnStructure(): Unit = {
    val p = new Parts(8)
    val in16 = ph(16, 16, 3)
    // Swaps in a 16x16x3 placeholder without a refresh, so the fln net starts from stale
    // descriptors.
    val grown = p.net.clone(layerGraph = LayerNet.replaceLayersByMap(p.net.layerGraph.edges.map(_.asInstanceOf[LayerEdge]), Map(p.in -> in16)))
    val r = FlnNet.fromLayerGraph(grown).refresh
    assertEquals(Set("in", "w", "blk", "pool2", "cat", "out"), r.flnGraph.nodesVals.map(_.id).toSet)
    val blk = r.flnIdToFln("blk")
    assertFalse(blk.isSingleton)
    assertEquals(List("conv", "pool"), blk.nodesByOrder.map(_.id))
    // conv now outputs 16x16x4 and blk 8x8x4; cat concatenates 4 + 3 channels into 8x8x7.
    assertEquals(List(16, 16, 4), blk.nodesByOrder.head.outShape.toList)
    assertEquals(List(8, 8, 4), blk.outputs(0).shape.toList)
    assertEquals(List(8, 8, 7), r.flnIdToFln("cat").outputs(0).shape.toList)
    assertEquals(6, r.allEdges.size)
    // After refresh, every edge's source and target descriptors agree.
    assertFalse(r.hasInconsistentInputs)
  }

  @Test def layerNetRefreshReinfersFusedLayer(): Unit = {
    val p = new Parts(8)
    val grown = p.net.clone(layerGraph = LayerNet.replaceLayersByMap(p.net.layerGraph.edges.map(_.asInstanceOf[LayerEdge]), Map(p.in -> ph(16, 16, 3))))
    // LayerNet.refresh on its own re-infers blk from its new 16x16x3 input, and the qtype is kept.
    val blk = grown.refresh.layers.find(_.id == "blk").get
    assertEquals(List(16, 16, 3), blk.inputShape.toList)
    assertEquals(List(8, 8, 4), blk.outShape.toList)
    assertEquals(q8, blk.outQtypes.head)
  }

  @Test def cleanTypesDropsOnlySingletonsOfMatchingLayers(): Unit = {
    val constOrConv = new Matcher[Layer] {
      def matches(l: Layer): Boolean = l.isInstanceOf[Const] || l.isInstanceOf[Conv2D]
    }
    // The singleton w matches and is dropped, but blk stays although it contains a conv. Six edges
    // minus w→blk leave 5.
    val g = new Parts(8).flnNet.cleanTypes(Set(constOrConv))
    assertEquals(Set("in", "blk", "pool2", "cat", "out"), g.nodesVals.map(_.id).toSet)
    assertEquals(5, g.edges.size)
  }

  @Test def dataFormats(): Unit = {
    val p = new Parts(8)
    val n = p.flnNet
    assertEquals(DataFormat.CHW, n.netDataFormat)
    // HWC from the conv and pooling flns and the parent const; the placeholder and the rest take the net's CHW
    val expected = Map("in" -> DataFormat.CHW, "w" -> DataFormat.HWC, "blk" -> DataFormat.HWC, "pool2" -> DataFormat.HWC,
      "cat" -> DataFormat.CHW, "out" -> DataFormat.CHW)
    assertEquals(expected, n.flnToDataFormatMap.map { case (f, df) => f.id -> df })
    // Per layer, blk's entry is replaced by its inner layers conv and pool, both HWC.
    assertEquals(expected - "blk" + ("conv" -> DataFormat.HWC) + ("pool" -> DataFormat.HWC),
      n.layerToDataFormatMap.map { case (l, df) => l.id -> df })
  }

  // a relu feeding an HWC pooling and a CHW resize would take two formats
  @Test def dataFormatConflictFails(): Unit = {
    val x = new Placeholder("x", null, AxisConvention.HWC, 0, ShapeScala(8, 8, 4), FeSerializationInfo.empty, outTensorInfo = info(q8))
    val r = new Relu("r", IndexedSeq(x.outTensorDesc), info(q8))
    val p = pool("p", r)
    // rs asks for CHW while p asks for HWC, so r would need both formats.
    val rs = new Resize("rs", List(16, 16), ResizeMethods.nearest, DataFormat.CHW, IndexedSeq(r.outTensorDesc), info(q8))
    val outs = List(p, rs).zipWithIndex.map { case (l, i) => new Output("o" + i, i, IndexedSeq(l.outTensorDesc)) }
    val n = FlnNet.fromLayerGraph(LayerNet("n", Graph(List(LayerEdge(x, 0, r, 0), LayerEdge(r, 0, p, 0), LayerEdge(r, 0, rs, 0),
      LayerEdge(p, 0, outs(0), 0), LayerEdge(rs, 0, outs(1), 0))), AxisConvention.HWC, "id0", Map()))
    // Building the fln net succeeds; the conflict only surfaces when flnToDataFormatMap is
    // evaluated.
    val e = assertThrows(classOf[IllegalArgumentException], () => n.flnToDataFormatMap)
    assertTrue(e.getMessage.contains("multiple dataFormat for an fln"))
  }

  @Test def significantLayers(): Unit = {
    val p = new Parts(8)
    val n = p.flnNet
    assertEquals(List("CONST_FILTER_CONV_TYPE"), n.getFlnSignificantLayers(p.fln("w")))
    // blk reports only CONV_TYPE, not its pool.
    assertEquals(List("CONV_TYPE"), n.getFlnSignificantLayers(p.fln("blk")))
    assertEquals(List("PLACEHOLDER_TYPE"), n.getFlnSignificantLayers(p.fln("in")))
  }

  @Test def flnNetToLayerNetGivesBackTheNet(): Unit = {
    val p = new Parts(8)
    val back = UniGraphBuilder.flnNetToLayerNet(p.flnNet)
    // compareNets holds although flnNetToLayerNet rebuilds the fused layer.
    assertTrue(LayerNet.compareNets(p.net, back, NetComparator.VerboseComparator))
    // everything but the graph (whose fused layer is rebuilt) is the same as well
    assertEquals(p.net.copy(layerGraph = back.layerGraph), back)
    // an fln without edges is kept
    val single = new FlnNet("one", Graph[Fln](Nil, List(Node(SingletonFln(p.in, "in")))), AxisConvention.CHW, "id1", Map())
    // A graph given only nodes and no edges still yields its single layer.
    assertEquals(List(p.in), UniGraphBuilder.flnNetToLayerNet(single).layers)
  }

  /** a layer whose refresh keeps its old input descs, as Fln.clone does */
  private class Frozen(in: TensorDesc) extends Layer("frozen", IndexedSeq(in), IndexedSeq()) {
    val inputNames = List("x")
    val outputNames = Nil
    protected def calcOutTensorDescs(): IndexedSeq[TensorDesc] = IndexedSeq()
    /**
     * Returning this keeps the noQtype input desc through refresh.
     */
    def clone(i: IndexedSeq[TensorDesc], o: IndexedSeq[TensorOutInfo], id: String, b: Option[Breadcrumbs]): Layer = this
  }

  @Test def refreshFailsOnQtypeMismatch(): Unit = {
    val in = ph(8, 8, 3)
    // Same shape as the placeholder's output but noQtype instead of q8, so only the qtype
    // disagrees on the edge.
    val frozen = new Frozen(TensorDesc(in.outShape, Xtype.noQtype))
    val n = FlnNet.fromLayerGraph(LayerNet("n", Graph(List(LayerEdge(in, 0, frozen, 0))), AxisConvention.CHW, "id0", Map()))
    val e = assertThrows(classOf[SdspFailException], () => n.refresh)
    assertEquals("After refresh, net has inconsistent edges", e.getMessage)
  }

  // five parallel pools in one fused layer (more than a small Map keeps in order): each output keeps its own desc and ports
  @Test def wideFusedLayerKeepsOutputOrder(@TempDir dir: Path): Unit = {
    // xi is 4x4 with i channels, holds 16·i zeros and has index i - 1.
    val xs = (1 to 5).map(i => new Placeholder(s"x$i", PlainTensor(Tensor(Array.fill(16 * i)(0f), ShapeScala(4, 4, i))),
      AxisConvention.HWC, i - 1, ShapeScala(4, 4, i), FeSerializationInfo.empty, outTensorInfo = info(q8)))
    val pools = xs.map(x => pool("p" + x.id.tail, x))
    // A node-only graph: five independent pools in one fln, with no inner edges.
    val wide = Fln(Graph[Layer](Nil, pools.map(Node(_)).toList), "wide").asScalaFusedLayer
    // Output i has i + 1 channels, which shows the outputs stay in the pools' order.
    assertEquals((1 to 5).toList, wide.outTensorDescs.map(_.shape(2)).toList)
    val outs = (0 until 5).map(i => new Output("o" + i, i, IndexedSeq(wide.outTensorDescs(i))))
    val edges = xs.indices.flatMap(i => List(LayerEdge(xs(i), 0, wide, i), LayerEdge(wide, i, outs(i), 0))).toList
    val net = LayerNet("n", Graph(edges), AxisConvention.HWC, "id0", Map())
    val r = net.refresh
    assertEquals(Nil, r.verifyShapes)
    // o4 reads the pool of x5: 4x4 halved to 2x2, with 5 channels.
    assertEquals(List(2, 2, 5), r.layers.find(_.id == "o4").get.inputShape.toList)
    val n = FlnNet.fromLayerGraph(net)
    assertTrue(LayerNet.compareNets(net, UniGraphBuilder.flnNetToLayerNet(n), NetComparator.VerboseComparator))
    // every fln edge stays on its own ports after the fln net's refresh
    def ports(f: FlnNet) = f.allEdges.map(e => (e.sourceLayerOut.actual.layer.id, e.targetLayerIn.actual.layer.id)).toSet
    assertEquals(ports(n), ports(n.refresh))
    // Saves the net into the temporary directory, loads it back and expects an equal net that
    // still verifies its shapes.
    val loaded = UniGraphLoader.loadUniFromFile(UniGraphBuilder.saveLayerNet(dir.toString, "n", net).getPath)
    assertTrue(LayerNet.compareNets(net, loaded, NetComparator.VerboseComparator))
    assertEquals(Nil, loaded.refresh.verifyShapes)
  }
}

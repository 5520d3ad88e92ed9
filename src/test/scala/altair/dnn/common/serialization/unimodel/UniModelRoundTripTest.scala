/*
 * Builds small layer nets that between them use many layer kinds, saves them through
 * UniGraphBuilder, loads them back through UniGraphLoader and checks that the loaded net matches.
 * A local Builder records edges while each layer is made from the output descs of the layers that
 * feed it, and turns those edges into a LayerNet. Round trips go either through files in the JUnit
 * temp directory or, for in-memory uni graphs, straight through loadUniGraph. Further tests cover
 * the metadata and allocation attributes written into the model, what the comparators report for a
 * changed parameter, and the errors for a bad graph index or for edges to absent inputs or
 * outputs.
 */
package altair.dnn.common.serialization.unimodel

import altair.dnn.common.errors.DnnMessageException
import altair.dnn.common.loader.PlainTensor
import altair.dnn.common.model.layers._
import altair.dnn.common.model.net.{Fln, FlnNet, LayerEdge, LayerNet, ScalaFusedLayer}
import altair.dnn.common.tensor.{ShapeScala, Tensor, TensorDesc, TensorOutInfo}
import altair.dnn.common.util.NetComparator
import altair.graph.lib.graph.Graph
import execution_model.AxisConvention
import helpers.{Cfg2d, Cfg2dTranspose, Pad2dCfg}
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import uni.model.model.{UniEdge, UniGraph}
import uni.model.model.uni.layer.{DataFormat, UniLayerConv2DTranspose}
import uni_extensions.common.allocation.AllocationDataPerLayer
import uni_extensions.common.{FeSerializationInfo, Xtype}
import uni_extensions.layers.UniGraphUtils

import java.io.{ByteArrayOutputStream, PrintStream}
import java.nio.file.Path
import java.{util => ju}
import scala.collection.mutable.ListBuffer
import scala.jdk.CollectionConverters._

class UniModelRoundTripTest {

  @TempDir var dir: Path = _

  /**
   * One qtype shared by every output info and every Const, so loaded qtypes can be checked against
   * this single value.
   */
  private val q = Xtype.fromSignedBoolean(true, ju.List.of(0.5f), 0, 8)
  /**
   * A layer needs one info per output, so multi-output layers pass a count, e.g. ti(2) for Split
   * and ti(5) for MultiClassNms.
   */
  private def ti(n: Int = 1) = IndexedSeq.fill(n)(TensorOutInfo(q))

  /** Collects layers and their edges; each layer is made from the out descs of the outputs that feed it. */
  private class Builder {
    /**
     * Shared by all add calls; fusedNet also appends to it directly, for edges whose target is
     * built outside add.
     */
    val edges = ListBuffer[LayerEdge]()
    /**
     * Input descs reach mk in the order of ins, and the j-th pair becomes target input j. For
     * example, add(img -> 0, w -> 0, bias -> 0) makes edges into conv inputs 0, 1 and 2.
     */
    def add[L <: Layer](ins: (Layer, Int)*)(mk: IndexedSeq[TensorDesc] => L): L = {
      val l = mk(ins.map { case (s, i) => s.outTensorDescs(i) }.toVector)
      ins.zipWithIndex.foreach { case ((s, i), j) => edges += LayerEdge(s, i, l, j) }
      l
    }
    def ph(id: String, ordinal: Int, shape: Int*): Placeholder = ph(id, ordinal, None, shape: _*)
    def ph(id: String, ordinal: Int, bread: Option[Breadcrumbs], shape: Int*): Placeholder = {
      // This axis info is checked again after loading the img placeholder.
      val si = new FeSerializationInfo(ju.List.of(new FeSerializationInfo.AxisInfo(1, 0, 2)), Integer.valueOf(0))
      // The placeholder tensor is zero-filled with the product of the dims, e.g. 8*8*4 = 256
      // floats.
      new Placeholder(id, PlainTensor(Tensor(Array.fill(shape.product)(0f), ShapeScala(shape: _*))), AxisConvention.HWC,
        ordinal, ShapeScala(shape: _*), si, outTensorInfo = ti(), breadcrumbsOpt = bread)
    }
    def const(id: String, shape: Int*): Const = const(id, None, shape: _*)
    def const(id: String, rec: Option[Array[Double]], shape: Int*): Const = {
      // Element i holds i * 0.5, so element 3 of "w" is 1.5, which the weights test reads back.
      val data = Array.tabulate(shape.product)(i => i * 0.5f)
      Const(id, Tensor(data, ShapeScala(shape: _*), q), TensorOutInfo(q), rec)
    }
    /**
     * The id is built from the source id and output index, e.g. out_convT_0; the ordinal fixes the
     * output's place among the net outputs.
     */
    def out(src: Layer, i: Int, ordinal: Int): Output = add(src -> i)(in => new Output(s"out_${src.id}_$i", ordinal, in))
    def net(name: String): LayerNet =
      // The network id is "<name>-id" and the metadata is origin -> name; both are checked after
      // save and load (e.g. "fused-id").
      LayerNet(name, Graph(edges.toList), AxisConvention.HWC, s"$name-id", Map("origin" -> name))
  }

  private def roundTrip(net: LayerNet): LayerNet = {
    // Writes under the temp directory and loads from the exact path that the save returns.
    val file = UniGraphBuilder.saveLayerNet(dir.toString, net.name, net)
    UniGraphLoader.loadUniFromFile(file.getPath)
  }

  private def assertSame(a: LayerNet, b: LayerNet): Unit = {
    // Besides the verbose comparison, ids must map to the same kinds, and name, network id and
    // axis convention must match.
    assertTrue(LayerNet.compareNets(a, b, NetComparator.VerboseComparator))
    assertEquals(a.layers.map(l => l.id -> l.kind).toMap, b.layers.map(l => l.id -> l.kind).toMap)
    assertEquals((a.name, a.networkId, a.axisConvention), (b.name, b.networkId, b.axisConvention))
  }

  private def weightsNet: LayerNet = {
    val b = new Builder
    // Only img gets breadcrumbs, so the loaded value can only come from this layer.
    val img = b.ph("img", 0, Some(Breadcrumbs("orig_img", true, false)), 8, 8, 4)
    val conv = b.add(img -> 0, b.const("w", 3, 3, 4, 6) -> 0, b.const("bias", 6) -> 0)(in =>
      Conv2D("conv", 1, Cfg2d(3, 3, 1, 1, 1, 1, 0, 2), DataFormat.HWC, Conv2D.inputFiltersExpectedSemantics, in, ti()))
    // These pads, Pad2dCfg(0, 1, 0, 0), are the ones the metadata test expects to be saved as
    // before/after values (1, 0, 0, 1).
    val convT = b.add(conv -> 0, b.const("f", 2, 2, 6, 3) -> 0, b.const("tbias", 3) -> 0)(in =>
      Conv2DTranspose("convT", Cfg2dTranspose(2, 2, 2, 2, 1, 0, 0, 1), Pad2dCfg(0, 1, 0, 0), DataFormat.HWC,
        Conv2D.inputFiltersExpectedSemantics, in, ti()))
    b.out(convT, 0, 0)
    val vec = b.ph("vec", 1, 1, 16)
    // fcb is the only const with recurrent values, and they are compared after loading.
    val fcb = b.const("fcb", Some(Array(0.25, -1.0)), 10)
    // The first argument, true, is the transposeWeights flag that the test checks on the loaded
    // MatMulBias.
    val fc = b.add(vec -> 0, b.const("fcw", 10, 16) -> 0, fcb -> 0)(in => new MatMulBias("fc", true, in, ti()))
    val mm = b.add(fc -> 0, b.const("mmw", 10, 5) -> 0)(in => new MatMul("mm", false, false, in, ti()))
    b.out(mm, 0, 1)
    b.net("weights")
  }

  @Test def weightLayersSurviveSaveAndLoad(): Unit = {
    val net = weightsNet
    val loaded = roundTrip(net)
    assertSame(net, loaded)
    // The loaded metadata is compared without its qtypeData key, so only the net's own entry must
    // survive.
    assertEquals(Map("origin" -> "weights"), loaded.metadata - "qtypeData")
    val img = loaded.layers.collectFirst { case p: Placeholder if p.id == "img" => p }.get
    assertEquals(Breadcrumbs("orig_img", true, false), img.breadcrumbs)
    assertEquals(ju.List.of(new FeSerializationInfo.AxisInfo(1, 0, 2)), img.serializationInfo.axisInfo)
    val w = loaded.layers.collectFirst { case c: Const if c.id == "w" => c }.get
    assertEquals(1.5f, w.tensor.data(3))
    assertEquals(q, w.qtype)
    val fcb = loaded.layers.collectFirst { case c: Const if c.id == "fcb" => c }.get
    assertEquals(Seq(0.25, -1.0), fcb.recurrentValuesOpt.get.toSeq)
    assertTrue(loaded.layers.collectFirst { case m: MatMulBias => m.transposeWeights }.get)
  }

  private def multiOutputNet: LayerNet = {
    val b = new Builder
    val x = b.ph("x", 0, 4, 6, 8)
    // Split is declared with two outputs: output 1 feeds splitV and output 0 feeds topK.
    val split = b.add(x -> 0)(in => new Split("split", 2, 2, IndexedSeq(), in, ti(2)))
    val splitV = b.add(split -> 1)(in => new Split("splitV", -1, 0, IndexedSeq(1, 3), in, ti()))
    b.out(splitV, 1, 0)
    val topK = b.add(split -> 0)(in => new TopK("topK", 3, false, in, ti(2)))
    // Both TopK outputs feed the gather, as its inputs 0 and 1.
    val gather = b.add(topK -> 0, topK -> 1)(in => new TopKGather("gather", -1, in, ti()))
    b.out(gather, 0, 1)
    val unstack = b.add(x -> 0)(in => new Unstack("unstack", 0, in, ti()))
    b.out(unstack, 3, 2)
    val boxes = b.ph("boxes", 1, 10, 1, 4)
    val scores = b.ph("scores", 2, 10, 3)
    // boxes and scores feed both NMS layers; nms outputs 0 and 4 become net outputs.
    val nms = b.add(boxes -> 0, scores -> 0)(in => new MultiClassNms("nms", 0.5, 20, 20, Nil, 0.25, in, ti(5)))
    b.out(nms, 0, 3)
    b.out(nms, 4, 4)
    val angles = b.ph("angles", 3, 10, 3)
    val obb = b.add(boxes -> 0, scores -> 0, angles -> 0)(in => new MultiClassNmsObb("obb", 0.5, 7, 7, Nil, 0.75, in, ti()))
    b.out(obb, 3, 5)
    b.net("multi")
  }

  /**
   * A second field of null is allowed here; the Transform carries this value out and the test
   * compares it after loading.
   */
  private val si = new FeSerializationInfo(ju.List.of(new FeSerializationInfo.AxisInfo(0, 1, 1)), null)

  private def shapeNet: LayerNet = {
    val b = new Builder
    val x = b.ph("x", 0, 8, 8, 4)
    val resize = b.add(x -> 0)(in => new Resize("resize", List(16, 12), ResizeMethods.nearest, DataFormat.HWC, in, ti()))
    val up = b.add(resize -> 0)(in => new UpSampling2D("up", List(32, 24), ResizeMethods.bilinear, DataFormat.HWC, in, ti()))
    val pad = b.add(up -> 0)(in => new Pad("pad", List(0, 1, 2, 3, 0, 0), 0.5, in, ti()))
    val slice = b.add(pad -> 0)(in => new StrideSlice("slice", List(0, 1, 0), List(30, 20, 4), List(2, 3, 1), Pad2dCfg.NoPad, 4, 1, in, ti()))
    val transform = b.add(slice -> 0)(in => new Transform("transform", FeSerializationInfo.empty, si, in, ti()))
    // The DevNull is built with true, and the loaded copy must report isScratch.
    b.add(transform -> 0)(in => new DevNull("devNull", true, in))
    val avg = b.add(x -> 0)(in => new AvgPool("avg", Cfg2d(2, 2, 2, 2, 0, 1, 1, 0), DataFormat.HWC, in, ti()))
    val max = b.add(x -> 0)(in => new MaxPool("max", Cfg2d(3, 3, 1, 1, 1, 1, 1, 1), DataFormat.HWC, in, ti()))
    val concat = b.add(max -> 0, x -> 0)(in => new Concat("concat", -1, in, ti()))
    // The same concat output feeds both stack inputs, 0 and 1.
    val stack = b.add(concat -> 0, concat -> 0)(in => new Stack("stack", 0, in, ti()))
    // 2*64*8 = 1024 elements, the size of two stacked 8x8x8 results when the 8x8x4 max-pool output
    // and x are joined on the last axis.
    val reshape = b.add(stack -> 0)(in => new Reshape("reshape", ShapeScala(2, 64, 8), in, ti()))
    val transpose = b.add(reshape -> 0)(in => new Transpose("transpose", List(2, 0, 1), in, ti()))
    val expand = b.add(transpose -> 0)(in => new ExpandDims("expand", 0, in, ti()))
    val squeeze = b.add(expand -> 0)(in => new Squeeze("squeeze", List(0), in, ti()))
    val bcast = b.add(avg -> 0)(in => BroadcastTo("bcast", ShapeScala(2, 4, 4, 4), in, ti()))
    b.out(squeeze, 0, 0)
    b.out(bcast, 0, 1)
    b.net("shapes")
  }

  private def elementwiseNet: LayerNet = {
    val b = new Builder
    val x = b.ph("x", 0, 4, 6, 8)
    type Mk = IndexedSeq[TensorDesc] => Layer
    val unary: List[Mk] = List(
      in => new Abs("abs", in, ti()), in => new Neg("neg", in, ti()), in => new Exp("exp", in, ti()),
      in => new Sigmoid("sigmoid", in, ti()), in => new Tanh("tanh", in, ti()), in => new Sin("sin", in, ti()),
      in => new Cos("cos", in, ti()), in => new Sqrt("sqrt", in, ti()), in => new Rsqrt("rsqrt", in, ti()),
      in => new Relu("relu", in, ti()), in => new ReluX("relu6", 6f, in, ti()), in => new ReluX("reluX", 2.5f, in, ti()),
      in => new Swish("swish", 0.5, in, ti()), in => new HardSwish("hardSwish", 3.0, in, ti()),
      in => new HardSigmoid("hardSigmoid", 0.25f, 0.5f, in, ti()), in => new Gelu("gelu", true, in, ti()),
      in => new Clip("clip", -1f, 2f, in, ti()), in => new Identity("identity", in, ti()), in => new Cast("cast", in, ti()),
      in => new Softmax("softmax", -1, in, ti()), in => new Norm("norm", List(2), true, in, ti()),
      in => new FusedBatchNorm("fusedBn", 0.125, in, ti()))
    // Each unary layer takes the previous layer's output, starting from x, so the net is one path
    // from abs to fusedBn.
    val chain = unary.foldLeft[Layer](x)((prev, mk) => b.add(prev -> 0)(mk))
    val c = b.const("c", 8)
    val binary: List[Mk] = List(
      in => new Add("add", in, ti()), in => new Sub("sub", in, ti()), in => new Mul("mul", in, ti()),
      in => new Div("div", in, ti()), in => new Min("min", in, ti()), in => new Max("max", in, ti()),
      in => new Equal("equal", in, ti()), in => new BiasAdd("biasAdd", in, ti()), in => new Prelu("prelu", 0.5, in, ti()))
    // Each binary layer takes the chain so far as input 0 and the shared 8-element const c as
    // input 1, so c has many out-edges.
    val chain2 = binary.foldLeft[Layer](chain)((prev, mk) => b.add(prev -> 0, c -> 0)(mk))
    // c fills both of the extra inputs of each norm layer.
    val ln = b.add(chain2 -> 0, c -> 0, c -> 0)(in => LayerNorm("layerNorm", List(-1), 0.5f, true, true, in, ti()))
    val gn = b.add(ln -> 0, c -> 0, c -> 0)(in => GroupNorm("groupNorm", 2, 0.25f, true, true, in, ti()))
    val bn = b.add(gn -> 0, c -> 0, c -> 0)(in => new BatchNorm("batchNorm", 2, in, ti()))
    val argMax = b.add(bn -> 0)(in => new ArgMax("argMax", 1, in, ti()))
    val mean = b.add(bn -> 0)(in => new ReduceMean("mean", List(0, 2), true, in, ti()))
    val rmax = b.add(mean -> 0)(in => new ReduceMax("rmax", List(1), false, in, ti()))
    val sum = b.add(rmax -> 0)(in => new ReduceSum("sum", List(0), true, in, ti()))
    val anchors = b.ph("anchors", 1, 4, 8)
    val decode = b.add(argMax -> 0, anchors -> 0)(in =>
      new BoxDecode("decode", IndexedSeq(10, 10, 5, 5), IndexedSeq(0.0, 0.0, 1.0, 1.0), 4, CoordinateOrientation("xyxy"), in, ti()))
    b.out(decode, 0, 0)
    b.out(sum, 0, 1)
    b.net("elementwise")
  }

  @Test def layersOfEveryKindSurviveSaveAndLoad(): Unit = {
    for (net <- List(multiOutputNet, shapeNet, elementwiseNet)) {
      // This overload is given only the directory, so the file is found by the net name plus
      // ".um.pb".
      UniGraphBuilder.saveLayerNet(dir.toString, net, 3)
      val loaded = UniGraphLoader.loadUniFromFile(dir.resolve(net.name + ".um.pb").toString)
      assertSame(net, loaded)
      loaded.layers.foreach {
        case d: DevNull => assertTrue(d.isScratch)
        case t: Transform => assertEquals((FeSerializationInfo.empty, si), (t.inSerializationInfo, t.outSerializationInfo))
        case _ =>
      }
    }
  }

  private def fusedNet: LayerNet = {
    val b = new Builder
    val x = b.ph("x", 0, 8, 8, 4)
    val (w, bias) = (b.const("w", 1, 1, 4, 2), b.const("bias", 2))
    // conv and relu are built from the descs directly rather than through add, so they appear only
    // inside the fused graph and not in the outer edges.
    val conv = Conv2D("conv", 1, Cfg2d(1, 1, 1, 1, 0, 0, 0, 0), DataFormat.HWC, Conv2D.inputFiltersExpectedSemantics,
      Vector(x.outTensorDesc, w.outTensorDesc, bias.outTensorDesc), ti())
    val relu = new ReluX("relu", 4f, Vector(conv.outTensorDesc), ti())
    val fused = Fln(Graph(List(LayerEdge(conv, 0, relu, 0))), "fused").asScalaFusedLayer
    // The fused layer's inputs 0 to 2 are x, w and bias, the same order as conv's own inputs.
    b.edges ++= List(LayerEdge(x, 0, fused, 0), LayerEdge(w, 0, fused, 1), LayerEdge(bias, 0, fused, 2))
    b.out(fused, 0, 0)
    b.net("fused")
  }

  @Test def fusedLayerSurvivesSaveAndLoad(): Unit = {
    val net = fusedNet
    val loaded = roundTrip(net)
    assertSame(net, loaded)
    val fused = loaded.layers.collectFirst { case f: ScalaFusedLayer => f }.get
    val inner = fused.asGraph().nodesVals().map(l => l.id -> l).toMap
    assertEquals(Cfg2d(1, 1, 1, 1, 0, 0, 0, 0), inner("conv").asInstanceOf[Conv2D].cfg)
    assertEquals(4f, inner("relu").asInstanceOf[ReluX].x)
    // A 1x1 conv with 2 filters over 8x8x4 gives 8x8x2, and the relu keeps that shape.
    assertEquals(ShapeScala(8, 8, 2), inner("relu").outShape)
    // the stored input qtypes stay in force over refreshes with float inputs
    val floatIns = fused.inTensorDescs.map(d => TensorDesc(d.shape))
    // Refreshing twice shows the kept qtypes survive more than one refresh, not just the first.
    val twice = fused.refresh(floatIns).refresh(floatIns).asInstanceOf[ScalaFusedLayer]
    assertEquals(List(q, q, q), twice.asGraph().nodesVals().find(_.id == "conv").get.inQtypes.toList)
  }

  /** A graph without the qtype-data entry takes the initial load path. */
  @Test def graphWithoutQtypeDataLoadsThroughInitialPath(): Unit = {
    // Setting the qtype-data key to "false" in the extra metadata overrides the entry the builder
    // writes, so the graph reads as having no qtype data.
    val noQtypeData = ju.Map.of(UniGraphUtils.setQtypeData().getFirst, "false")
    for (net <- List(multiOutputNet, shapeNet, elementwiseNet, fusedNet)) {
      val graph = UniGraphBuilder.layerNetToUniModel(net, 0, extraMetaData = noQtypeData).getUniGraphs.get(0)
      assertFalse(UniGraphUtils.hasQtypeData(graph))
      // The graph is loaded from memory, with no file in between.
      assertSame(net, UniGraphLoader.loadUniGraph(graph))
    }
  }

  @Test def modelCarriesMetadataQtypeEntryAndAllocations(): Unit = {
    val net = fusedNet
    val (qKey, qValue) = (UniGraphUtils.setQtypeData().getFirst, UniGraphUtils.setQtypeData().getSecond)
    // The net's own value for the qtype key and an unrelated "kept" key test the order in which
    // metadata sources override each other.
    val withOwnQtypeEntry = net.copy(metadata = net.metadata + (qKey -> "no") + ("kept" -> "1"))
    // Allocations are keyed by layer name: x is a plain layer, and relu exists only inside the
    // fused layer.
    val alloc = ju.Map.of("x", new AllocationDataPerLayer(64, 128), "relu", new AllocationDataPerLayer(256, 512))
    val model = UniGraphBuilder.layerNetToUniModel(withOwnQtypeEntry, 2, true, ju.Map.of("origin", "extra"), alloc)
    val graph = model.getUniGraphs.get(0)
    // the qtype entry overrides the net's metadata, the extra metadata overrides both
    assertEquals(ju.Map.of("origin", "extra", qKey, qValue, "kept", "1"), graph.getMetadata)
    assertEquals(("fused", "fused-id"), (graph.getName, graph.getId))
    val attrs = graph.getLayerNode.asScala.map(l => l.getName -> l.getAttrs).toMap
    assertEquals(64, attrs("x").get(AllocationDataPerLayer.ADDRESS_KEY))
    // the fused layer has no entry of its own and takes its inner relu's
    assertEquals(512, attrs("fused").get(AllocationDataPerLayer.SIZE_KEY))
    // w has no allocation entry, so no address attribute is written for it.
    assertNull(attrs("w").get(AllocationDataPerLayer.ADDRESS_KEY))
    // pads of a Conv2DTranspose are written as before/after (top 1, bottom 0)
    val convT = UniGraphBuilder.layerNetToUniModel(weightsNet).getUniGraphs.get(0).getLayerNode.asScala
      .collectFirst { case c: UniLayerConv2DTranspose => c }.get
    assertEquals((1, 0, 0, 1), (convT.getPHBefore, convT.getPHAfter, convT.getPWBefore, convT.getPWAfter))
  }

  @Test def compareNetsFindsTheChangedParameter(): Unit = {
    val net = shapeNet
    val loaded = roundTrip(net)
    // A copy of the net in which only the Pad's constant value changes, from 0.5 to 0.75, keeping
    // the same id and inputs.
    val changed = LayerNet("shapes", LayerNet.mapNodes(net.layerGraph, net.layers.map {
      case p: Pad => p -> new Pad("pad", p.padsList, 0.75, p.inTensorDescs, p.outTensorInfo)
      case l => l -> l
    }.toMap), AxisConvention.HWC, net.networkId, net.metadata)
    assertTrue(LayerNet.compareNets(net, loaded, NetComparator.QuietComparator))
    assertFalse(LayerNet.compareNets(net, changed, NetComparator.QuietComparator))
    // The verbose comparator reports to stderr, so the output is captured to check which layer and
    // field it names.
    val log = captureErr(assertFalse(LayerNet.compareNets(loaded, changed, NetComparator.VerboseComparator)))
    assertTrue(log.contains("pad Pad LayerContents: constant_values inequality"), log)
    // The unchanged slice layer must not appear in the report.
    assertFalse(log.contains("slice"), log)
    val fln = FlnNet.fromLayerGraph(net)
    // The FLN form of the nets must give the same verdicts as the layer-net comparison.
    assertTrue(FlnNet.compareNets(fln, FlnNet.fromLayerGraph(loaded), NetComparator.QuietComparator))
    assertFalse(FlnNet.compareNets(fln, FlnNet.fromLayerGraph(changed), NetComparator.QuietComparator))
  }

  private def captureErr(body: => Unit): String = {
    val old = System.err
    val buf = new ByteArrayOutputStream()
    // The autoflushing stream is swapped in, and the finally restores the old stream even when the
    // body's assertion throws.
    System.setErr(new PrintStream(buf, true))
    try body finally System.setErr(old)
    buf.toString
  }

  @Test def graphIndexPastTheLastGraphIsRejected(): Unit = {
    // The saved model holds one graph, so index 1 is one past the end.
    val file = UniGraphBuilder.saveLayerNet(dir.toString, "one", fusedNet)
    val e = assertThrows(classOf[DnnMessageException], () => UniGraphLoader.loadUniFromFile(file.getPath, 1))
    assertTrue(e.getMessage.contains("tried to get graph index: 1 but graphs size is 1"), e.getMessage)
  }

  @Test def edgesToMissingInputsOrFromMissingOutputsAreRejected(): Unit = {
    val graph = UniGraphBuilder.layerNetToUniModel(shapeNet).getUniGraphs.get(0)
    val layer = graph.getLayerNode.asScala.map(l => l.getName -> l).toMap
    // Rebuilds the graph with the same layers and metadata, plus the extra edges.
    def withEdges(extra: UniEdge*) = new UniGraph(graph.getName, graph.getId, 0, graph.getMetadata,
      graph.getLayerNode, (graph.getUniEdges.asScala ++ extra).asJava)
    // resize and pad each have only input 0, so input indexes 1 and 2 do not exist; both bad edges
    // appear in one message.
    val badIns = List(new UniEdge(layer("x"), layer("resize"), 0, 1), new UniEdge(layer("x"), layer("pad"), 0, 2))
    val e = assertThrows(classOf[IllegalArgumentException], () => UniGraphLoader.loadUniGraph(withEdges(badIns: _*)))
    assertTrue(e.getMessage.contains("non-existing layer inputs: x:0 -> resize:1, x:0 -> pad:2"), e.getMessage)
    // resize has one output, so output index 2 is rejected while edges are resolved.
    val badOut = new UniEdge(layer("resize"), layer("stack"), 2, 2)
    val e2 = assertThrows(classOf[RuntimeException], () => UniGraphLoader.loadUniGraph(withEdges(badOut)))
    assertTrue(e2.getMessage.contains("Resize(resize) with output index 2 not found"), e2.getMessage)
  }
}

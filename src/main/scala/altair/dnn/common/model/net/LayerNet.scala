/*
 * Builds, copies, checks and compares graphs of layers, and wraps one graph in a LayerNet together
 * with its name, axis convention, network id and metadata. Refreshing walks the graph in DFS
 * topological order and rebuilds each layer from the already rebuilt outputs of its sources, held
 * in a memo map. mapNodes then rewires every edge onto the new layers, keeping each edge's output
 * and input positions. The verify methods return lists of error strings, though some checks throw
 * instead. The compare methods pass each pair of values to a NetComparator, sorting nodes by id
 * and edges by string form so that their order does not matter.
 */
package altair.dnn.common.model.net

import altair.dnn.common.errors.GeneralErrorMessage
import altair.dnn.common.model.layers._
import altair.dnn.common.tensor.{TensorDesc, TensorOutInfo}
import altair.dnn.common.tiling.model.WindowedWithWeights
import altair.dnn.common.util.{NetComparator, QuantUtils}
import altair.graph.lib.graph.{Edge, Graph, GraphLike, Node}
import execution_model.AxisConvention
import sdsplogger.SdspFailException
import uni.model.model.uni.layer.Shape

import scala.jdk.CollectionConverters.{ListHasAsScala, MapHasAsScala, SeqHasAsJava}
import scala.language.postfixOps

case object LayerNet {

  //noinspection ScalaStyle
  def apply (name: String,
    layerGraph: GraphLike[Layer],
    axisConvention: AxisConvention = AxisConvention.HWC,
    networkId: String,
    metadata: Map[String, String]
  ): LayerNet = {
    // axisConvention defaults to HWC. Because networkId comes after it and has no default, a
    // caller who relies on the default must pass the later arguments by name.
    new LayerNet (name, layerGraph, axisConvention, networkId, metadata)
  }

  /**
   * The result is built from the surviving edges alone, with no explicit node list.
   */
  def cleanLayerGraph (layerGraph: GraphLike[Layer]): Graph[Layer] = {
    def constNode (n: Node[Layer]) = n.t.isInstanceOf[Const]

    def devNullNode (n: Node[Layer]) = n.t.isInstanceOf[DevNull]

    // drop edges leaving const layers and edges entering DevNull layers
    val noConsts = layerGraph.edges.filterNot (e => constNode (e.source) || devNullNode (e.target))
    Graph (noConsts)
  }

  /** duplicate this graph by replicating its layers */
  def refresh (graph: GraphLike[Layer], partialGraph: Boolean = false): GraphLike[Layer] = {
    // The fold depends on topological order. When a layer is reached, the map must already hold
    // every source layer, or map(oldSourceLayer) in findInputTensorDescs throws
    // NoSuchElementException.
    val oldToNewMap = graph.topoSortDfs.foldLeft (Map[Layer, Layer] () /* memo */) { (map, elem) =>
      val layer = elem.t

      val newInTensorDescs = findInputTensorDescs (graph, layer, map, partialGraph)

      val newLayer = layer.refresh (newInTensorDescs)

      map + (layer -> newLayer)
    }
    mapNodes (graph, oldToNewMap)
  }

  /** assuming we have the new replicated input tensors of a given original layer,
   * we wish to duplicate the given original layer with these new inputs only
   */
  def findInputTensorDescs (g: GraphLike[Layer], l: Layer, map: Map[Layer, Layer], partialGraph: Boolean): IndexedSeq[TensorDesc] = {
    l.inputs.map { li =>
      // An input with no incoming edge keeps its old tensor desc, but only for a partial graph. In
      // a full graph, getOutput fails its require for such an input.
      if (partialGraph
        && (g.inEdges (Node (li.layer))
          .collect { case e: LayerEdge if e.layerTargetIn == li => e.layerSourceOut }
          isEmpty)) {
        // if this is a partial graph like a Layer of fln, allow leaving some inputs as is
        li.tensorDesc
      } else {
        val oldSourceLayerOut = getOutput (g, li)
        val oldSourceLayer = oldSourceLayerOut.layer // must be only 1
        val newSourceLayer = map (oldSourceLayer)
        // The old output's position picks the same position on the new layer. For example, an old
        // output at index 1 takes newSourceLayer.outTensorDescs(1).
        newSourceLayer.outTensorDescs (oldSourceLayer.outputs.indexOf (oldSourceLayerOut))
      }
    }
  }

  def getOutput (layerGraph: GraphLike[Layer], input: LayerIn): LayerOut = {
    val inEdges = layerGraph.inEdges (Node (input.layer))
    // Edges into the input's layer are narrowed to those landing on this exact input, and only
    // LayerEdge instances count.
    val o = inEdges.collect { case e: LayerEdge if e.layerTargetIn == input => e.layerSourceOut }

    getSingleOutput (o, input)
  }

  private def getSingleOutput (os: List[LayerOut], input: LayerIn): LayerOut = {
    // The condition is repeated inside require so that the message is only built on failure. Edges
    // repeating the same LayerOut count once because of distinct, while zero or two distinct
    // sources throw IllegalArgumentException.
    if (os.distinct.size != 1) {
      require (os.distinct.size == 1, s"single output expected for ${input.id} of layer ${input.layer}, " +
        s"got ${os} of size ${os.size}")
    }
    os.head
  }

  def verifyShapes (graph: GraphLike[Layer]): List[String] = {

    val layerOuts = graph.edges.collect { case e: LayerEdge => e.layerSourceOut }.distinct

    // A non-positive dimension throws on the first case found instead of being added to the
    // returned reasons.
    layerOuts.foreach { lo =>
      lo.shape.zipWithIndex.foreach { case (dim, dimIndex) =>
        require (dim > 0, s"LayerOut ${lo}, output tensor dimension #$dimIndex is $dim, should be positive")
      }
    }

    // Only LayerEdge instances are checked, and an edge is reported when its source out shape
    // differs from its target in shape.
    val problematicEdges: List[LayerEdge] = graph.edges.collect {
      case e: LayerEdge if e.layerSourceOut.shape != e.layerTargetIn.shape => e
    }

    val problematicEdgesReasons: List[String] = problematicEdges
      .map { e =>
        s"illegal edge: ${e.toString}, source out shape: ${e.layerSourceOut.shape}, " +
          s"but target in shape: ${e.layerTargetIn.shape}"
      }

    val problematicLayersReasons = graph.topoSortDfs.map (_.t) collect {
      // verifyShapes is called twice per layer, once to test it and once to read the message.
      case e if e.verifyShapes ().nonEmpty => s"Layer ${e.id}: ${e.verifyShapes ().get}"
    }

    // check windowed layers
    val problematicWindowReasons = graph.nodesVals collect {
      case e: WindowedWithWeights if e.verifyWindow ().isDefined => e.verifyWindow ().get
    }

    // Reasons are ordered as edge problems, then layer problems in topological order, then window
    // problems.
    problematicEdgesReasons ::: problematicLayersReasons ::: problematicWindowReasons
  }

  def verifyQuantization (graph: GraphLike[Layer]): List[String] = {
    // Only the first out edge leaving output i is examined. An output with no out edges gives
    // false, so if it is float it is reported.
    def targetIsDevNull (layer: Layer, i: Int, graph: GraphLike[Layer]): Boolean = {
      val outEdges: Seq[LayerEdge] = graph.outEdges(Node(layer))
        .collect { case lE: LayerEdge if lE.layerSourceOut.index == i => lE }
      outEdges.nonEmpty && (outEdges.head.layerTargetIn.layer match {
        case _: DevNull => true
        case _ => false
      })
    }

    // collect the real out tensor infos of every layer
    val allOutTensorInfos = graph.nodes.map(node => (node.t, QuantUtils.
      getRealOutTensorInfos(node.t.outTensorInfo, node.t, graph)))
    // find all out tensor infos that has float type and targets are not DevNull
    val problematicInfos = allOutTensorInfos.foldLeft(List.empty[(Layer, TensorOutInfo, Int)]) {
      case (list, (layer, infos)) =>
        // index is the output's own index, which targetIsDevNull matches against
        // layerSourceOut.index.
        list ++ infos.collect {
          // Each float output that does not feed a DevNull adds one entry, so a layer with two
          // such outputs is reported twice.
          case (info, index) if info.qtype.isFloat && !targetIsDevNull(layer, index, graph) => (layer, info, index)
        }
    }

    val problematicInfosReasons: List[String] = problematicInfos.map(t => s"Layer ${t._1} is not quantized")
    val problematicLayersQuantizationReasons: List[String] = graph.nodes
      .map(n => n.t.verifyQuantization())
      .collect { case Some(v) => v }

    problematicInfosReasons ::: problematicLayersQuantizationReasons
  }

  /**
   * Helper func to create a new graph with the same topology as the source graph but replaced nodes
   */
  def mapNodes (graph: GraphLike[Layer], oldToNewMap: Map[Layer, Layer]): GraphLike[Layer] = {
    // The cast throws ClassCastException for any edge that is not a LayerEdge, and a layer missing
    // from oldToNewMap throws NoSuchElementException.
    val newEdges = graph.edges.map { e =>
      val ee = e.asInstanceOf[LayerEdge]
      val newSource = oldToNewMap (e.source.t)
      val newTarget = oldToNewMap (e.target.t)
      // The old output's index within the old source's outputs selects the matching output of the
      // new source. Inputs are matched the same way on the target side.
      val layerOut = newSource.outputs (e.source.t.outputs.indexOf (ee.layerSourceOut))
      val layerIn = newTarget.inputs (e.target.t.inputs.indexOf (ee.layerTargetIn))
      new LayerEdge (layerOut, layerIn)
    }
      .sortBy (e => e.layerTargetIn.fid + e.layerSourceOut.index) // deterministic edge order

    // Nodes come from the map's values, so a replaced layer with no edges still appears as a node.
    val nodes = oldToNewMap.map (t => Node (t._2)).toList.sortBy (n => n.t.id) // sort by stable id
    Graph (newEdges, nodes)
  }

  def compareNets (a: LayerNet, b: LayerNet, comparator: NetComparator): Boolean = {
    // Both results are computed before combining, so the comparator sees the edge comparison even
    // when the nodes already differ.
    val n = sameNodes (a.layerGraph.nodes, b.layerGraph.nodes, comparator)
    val e = sameEdges (a.layerGraph.edges, b.layerGraph.edges, comparator)
    n && e
  }

  def sameEdges (edges1: List[Edge[Layer]], edges2: List[Edge[Layer]], comparator: NetComparator): Boolean = {
    // Each edge is cast to DnnEdge and turned into its string form, then sorted, so two graphs
    // with the same edges in a different order compare equal.
    val e1 = edges1
      .map (e => e.asInstanceOf[DnnEdge])
      .map (e => e.asStringEdge)
      .sorted
    val e2 = edges2
      .map (e => e.asInstanceOf[DnnEdge])
      .map (e => e.asStringEdge)
      .sorted

    // zip stops at the shorter list, so the message shows only the paired edges.
    comparator (e1, e2, s"edges${e1.zip (e2).mkString ("; ")}")
  }

  def sameNodes (nodes1: List[Node[Layer]], nodes2: List[Node[Layer]], comparator: NetComparator): Boolean = {
    // The method returns early on a size mismatch. After that, layers are paired by their position
    // after sorting by id.
    if (!comparator (nodes1.size, nodes2.size, "sizes")) return false

    val list1 = nodes1.map (n => n.t).sortBy (l => l.id)
    val list2 = nodes2.map (n => n.t).sortBy (l => l.id)

    list1.zip (list2).forall { t => t._1.equalsToOtherNode (t._2, comparator) }
  }

  def sameLayerIO (list1: Seq[LayerIoPart], list2: Seq[LayerIoPart], msg: String, comparator: NetComparator): Boolean = {
    // The && chain stops at the first differing field, and forall stops at the first differing
    // pair, so the comparator may not see every field.
    comparator (list1.size, list2.size, s"$msg sizes") && // already different if size differs
      list1.zip (list2).zipWithIndex.forall { tn =>
        val l1 = tn._1._1
        val l2 = tn._1._2
        val i = tn._2
        comparator (l1.getClass, l2.getClass, s"$msg #" + i + " class") &&
          comparator (l1.layer.id, l2.layer.id, s"$msg #" + i + " layer.id") &&
          comparator (l1.index, l2.index, s"$msg #" + i + " index") &&
          comparator (l1.tensorDesc, l2.tensorDesc, s"$msg #" + i + " tensorDesc")
      }
  }

  /* layer-specific fields, each followed by its name */
  def getSpecificLayersContents (layer: Layer): List[Any] = {
    // Each value is followed by its label. For example, a Concat with dim 3 gives List(3, "dim"),
    // and a layer type not listed gives Nil.
    layer match {
      case l: ArgMax => l.dim :: "dim" :: Nil
      case l: AvgPool => l.cfg :: "cfg" :: Nil
      case l: LayerNorm => l.dims :: "dims" :: l.epsilon :: "epsilon" :: l.center :: "center" :: l.scale :: "scale" :: Nil
      case l: GroupNorm => l.numGroups :: "num groups" :: l.epsilon :: "epsilon" :: l.center :: "center" :: l.scale :: "scale" :: Nil
      case l: Concat => l.dim :: "dim" :: Nil
      case l: Const => l.payload.tensor.data.toList :: "tensor data" :: l.shape :: "shape" :: l.qtype :: "qtype" :: Nil
      case l: Conv2D => l.cfg :: "cfg" :: l.groups :: "groups" :: Nil
      case l: Conv2DTranspose => l.dcfg :: "cfg" :: l.outPadding.getPadList.toList :: "outpadding" :: Nil
      case l: BoxDecode => l.scale_factors :: "scale_factors" :: l.codeSize :: "codeSize" :: l._clipWindowVals :: "_clipWindowVals" ::
        l.coordinateOrientation.toString :: "coordinateOrientation" :: Nil
      case l: ExpandDims => l.dim :: "dim" :: Nil
      case l: FusedBatchNorm => l.epsilon :: "epsilon" :: Nil
      case l: MatMul => l.transposeA :: "transposeA" :: l.transposeB :: "transposeB" :: Nil
      case l: MaxPool => l.cfg :: "cfg" :: Nil
      case l: ReduceMean => l.dims :: "dims" :: l.keepDims :: "keepDims" :: Nil
      case l: ReduceMax => l.dims :: "dims" :: l.keepDims :: "keepDims" :: Nil
      case l: MultiClassNms => l.scoreThd :: "scoreThd" :: l.maxClassBoxes :: "maxClassBoxes" :: l.maxTotalBoxes :: "maxTotalBoxes" ::
        l.clipWindow :: "clipWindow" :: l.iouThd :: "iouThd" :: Nil
      case l: MultiClassNmsObb => l.scoreThd :: "scoreThd" :: l.maxClassBoxes :: "maxClassBoxes" :: l.maxTotalBoxes :: "maxTotalBoxes" ::
        l.clipWindow :: "clipWindow" :: l.iouThd :: "iouThd" :: Nil
      case l: Output => l.ordinal :: "ordinal" :: Nil
      case l: Pad => l.padsList :: "padsList" :: l.constant_values.toFloat :: "constant_values" :: Nil
      case l: Placeholder => l.ordinal :: "ordinal" :: l.shape :: "shape" :: l.serializationInfo :: "FeSerializationInfo" :: Nil
      case l: Prelu => l.addValue :: "addValue" :: Nil
      case l: ReluX => l.x :: "clippingValue" :: Nil
      case l: Reshape => l.newShape :: "newShape" :: Nil
      case l: BroadcastTo => l.newShape :: "newShape" :: Nil
      case l: ReduceSum => l.dims :: "axes" :: l.keepDims :: "keepDims" :: Nil
      case l: Slice => l.begins :: "begins" :: l.ends :: "ends" :: l.pad2dCfg :: "pad2dCfg" :: Nil
      case l: Squeeze => l.dims :: "dims" :: Nil
      case l: Stack => l.dim :: "dim" :: Nil
      case l: StrideSlice => l.strides :: "strides" :: l.pad2dCfg :: "pad2dCfg" :: l.originalBegins :: "originalBegins" :: l.originalEnds :: "originalEnds" :: l.beginMask :: "beginMask" :: l.endMask :: "endMask" :: Nil
      case l: Split => l.splits :: "splits" :: l.dim :: "dim" :: l.splitVector :: "splitVector" :: l._splitVector :: "_splitVector" :: Nil
      case l: Transpose => l.dims :: "axes" :: Nil
      case l: TopK => l.k :: "k" :: l.sorted :: "sorted" :: Nil
      // The first entry of newSize is labelled as height and the last as width.
      case l: Resize => l.newSize.head :: "h" :: l.newSize.last :: "w" :: l.method :: "method" :: Nil
      case _ => Nil
    }
  }

  def replaceLayersByMap (edges: List[LayerEdge], map: Map[Layer, Layer]): Graph[Layer] =
    // The work is passed to FlnNet, with a factory that builds a LayerEdge from each (from, to)
    // pair.
    FlnNet.replaceLayersByMap (edges, map, (from, to) => LayerEdge ((from, to)))
}

//noinspection ScalaUnusedSymbol,ScalaStyle
case class LayerNet (
  name: String,
  layerGraph: GraphLike[Layer],
  axisConvention: AxisConvention,
  networkId: String,
  metadata: Map[String, String]
) {

  /**
   * Every layer is replaced by a rebuilt copy, while the name, axis convention, network id and
   * metadata are kept.
   */
  def refresh: LayerNet = {
    clone (
      layerGraph = LayerNet.refresh (layerGraph)
    )
  }

  /**
   * metadata is not a parameter, so every clone carries this net's metadata unchanged.
   */
  def clone (name: String = name,
    layerGraph: GraphLike[Layer] = layerGraph,
    axisConvention: AxisConvention = axisConvention,
    networkId: String = networkId): LayerNet =
    new LayerNet (name, layerGraph, axisConvention, networkId, metadata)

  def verifyShapes: List[String] = {
    LayerNet.verifyShapes (layerGraph)
  }

  def verifyQuantization: List[String] = {
    LayerNet.verifyQuantization(layerGraph)
  }

  def toSortedJavaList: java.util.List[Layer] = {
    // Layers are listed in topological order, with each source before the layers that consume it.
    layerGraph.topoSort
      .map (layerNode => layerNode.t)
      .asJava
  }

  def layers: List[Layer] = {
    layerGraph.nodesVals
  }

  /**
   * compare the output shapes of the layers with the given shapes, by layer id
   *
   * @param shapesByName a java map from layer name to output tensor shapes
   * @return a java list of error messages (empty if all same)
   */
  def validateSameShapes (shapesByName: java.util.Map[String, java.util.List[Shape]]): java.util.List[String] = {
    // Entries are looked up by layer id, whatever the parameter name suggests.
    val shapes = shapesByName.asScala

    layerGraph
      .topoSort
      .map (layerNode => layerNode.t)
      .map { l =>
        val maybeShapes = shapes.get (l.id)
        if (maybeShapes.isDefined) {
          (l, maybeShapes.get)
        } else {
          // A layer missing from the map throws and ends the whole validation, rather than adding
          // a message.
          throw new SdspFailException (new GeneralErrorMessage (s"layer '${l.id}' not found in NnGraph"))
        }
      }
      .map { case (layer, shape) =>
        // Sizes are compared first because zip would otherwise hide extra shapes on either side.
        if (layer.outShapes.size == shape.size && layer
          .outShapes
          .zip (shape.asScala)
          .forall (t => t._1.asShape == t._2)) {
          None
        } else {
          // The message shows the given shapes under the label Kotlin and the layer's own shapes
          // under the label Scala.
          Some (s"in layer '${layer.id}' shapes are not the same\nKotlin: $shape\nScala : ${layer.outShapes}")
        }
      }
      .collect { case Some (s) => s }
      .asJava
  }
}

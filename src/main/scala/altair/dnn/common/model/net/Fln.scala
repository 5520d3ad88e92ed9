package altair.dnn.common.model.net

import altair.dnn.common.model.layers._
import altair.dnn.common.tensor.{TensorDesc, TensorOutInfo}
import altair.dnn.common.util.NetComparator
import altair.graph.lib.graph.{Graph, GraphLike, Node}
import uni.model.model.uni.layer.DataFormat
import uni_extensions.common.InnerEdge

type LGraph = GraphLike[Layer]

/**
  * A subgraph of layers, with own id.
  * Its inputs and outputs are the layer IOs of its nodes that no LayerEdge of the graph connects.
  *
  * @param layerGraph the graph of layers
  */
class Fln(val layerGraph: LGraph,
                    val orderedNodes: List[String],
                    _id: String)
  extends Layer(id = if (_id == null) Fln.id(layerGraph) else _id,
    inTensorDescs = Fln.calcInTensorDescs(layerGraph, orderedNodes),
    outTensorInfo = Fln.calcOutTensorDescs(layerGraph, orderedNodes),
    breadcrumbsOpt = None) {
  /**
   * Must stay above inputNames and outputNames: those vals force the lazy inputs and outputs,
   * which read nodesByOrder during construction.
   */
  val nodesByOrder: List[Layer] = Fln.nodesByOrder(layerGraph, orderedNodes)

  override val kind: String = Fln.kind(layerGraph)

  override val hasScratch: Boolean = layerGraph.nodesVals.exists(_.hasScratch)

  override val toString: String = id

  override val inputNames: List[String] = inputs.map(i => i.fid).toList

  override val outputNames: List[String] = outputs.map(i => i.fid).toList

  /**
    * whether some LayerEdge of the graph targets the given LayerIn
    *
    * @param lin a given LayerIn
    */
  private def existAsInputOfEdge(lin: LayerIn) = {
    layerGraph.edges.collect { case LayerEdge(_, t, _) if t == lin => true }.nonEmpty
  }

  /**
    * same as existAsInputOfEdge only for LayerOut
    *
    * @param lout a given LayerOut
    */
  private def existAsOutputOfEdge(lout: LayerOut) = {
    layerGraph.edges.collect { case LayerEdge(s, _, _) if s == lout => true }.nonEmpty
  }

  def internalLo(lo: LayerOut): Boolean = existAsOutputOfEdge(lo)

  def externalLo(lo: LayerOut): Boolean = !existAsOutputOfEdge(lo)

  override def calcOutTensorDescs(): IndexedSeq[TensorDesc] = outputs.map(_.tensorDesc)

  override def clone(newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
                     newOutTensorInfo: IndexedSeq[TensorOutInfo] = outTensorInfo,
                     newId: String = id, newBreadcrumbsOpt: Option[Breadcrumbs]): Layer = {
    this
  }

  /**
   * Proxy index i is the position among external inputs in orderedNodes order, the same order
   * calcInTensorDescs uses, so inTensorDescs(i) describes inputs(i).
   */
  override lazy val inputs: IndexedSeq[LayerInProxy] = nodesByOrder
    // only external may become inputs (connected internally was filtered)
    .flatMap(_.inputs).filterNot(existAsInputOfEdge)
    .zipWithIndex.map { case (in, i) => new LayerInProxy(this, in, i) }.toIndexedSeq

  override lazy val outputs: IndexedSeq[LayerOutProxy] = nodesByOrder
    // only external may become outputs (connected internally was filtered)
    .flatMap(_.outputs).filterNot(existAsOutputOfEdge)
    .zipWithIndex.map { case (out, i) => new LayerOutProxy(this, out, i) }.toIndexedSeq

  lazy val outputsOrderedWithScratch: List[LayerOut] = nodesByOrder flatMap { n =>
    val outs = n.outputs
      // only external may become outputs (connected internally was filtered)
      .filterNot(existAsOutputOfEdge)
    // Scratch index is n.outputs.size, counting internal outputs too, so it follows every real
    // output of the node.
    val scratchOuts = if (n.hasScratch) List(new SimpleLayerOut(n, n.outputs.size, Scratch.scratchLoId, Scratch.defaultScratchTensorDesc)) else Nil
    outs ++ scratchOuts
  }

  lazy val outputsOrderedWithScratchLOP: Map[Int, LayerOutProxy] = {
    // Counter starts at -1 so the first external output gets proxy index 0. Scratch outputs take
    // -1 and do not advance it, so the map key (position in the flattened list) and the proxy
    // index differ once a scratch output appears.
    var count = -1
    // scratch outputs get the index -1
    nodesByOrder flatMap { n =>
      val outs = n.outputs
        // only external may become outputs (connected internally was filtered)
        .filterNot(existAsOutputOfEdge).map { o => count += 1; (o, count) }
      val scratchOuts = if (n.hasScratch)
        List(new SimpleLayerOut(n, n.outputs.size, Scratch.scratchLoId, Scratch.defaultScratchTensorDesc))
      else
        Nil
      outs ++ scratchOuts.map(a => (a, -1))
    }
  }.zipWithIndex.map { case (out, i) => (i, new LayerOutProxy(this, out._1, out._2)) }.toMap

  def asScalaFusedLayer = {
    val graphNodes: Map[String, Layer] = nodesByOrder.map(l => (l.id, l)).to(collection.immutable.ListMap)
    // Unlike edges below, this casts every edge and throws ClassCastException on one that is not a
    // LayerEdge.
    val edges = layerGraph.edges.map(_.asInstanceOf[LayerEdge])
      .map(e => new InnerEdge(e.layerSourceOut.layer.id, e.layerSourceOut.index,
        e.layerTargetIn.layer.id, e.layerTargetIn.index)).toIndexedSeq
    ScalaFusedLayer(id, graphNodes, edges, inputs, outputs, inTensorDescs, outTensorInfo)
  }

  override def equalsToOtherNode(other: Layer, comparator: NetComparator): Boolean = other match {
    case otherGraph: Fln =>
      // The comparator result is discarded; equality comes only from the conjunction below.
      comparator(kind, otherGraph.kind, "")
      kind == otherGraph.kind &&
        LayerNet.sameLayerIO(inputs, otherGraph.inputs, s"$id.inputs", comparator) &&
        LayerNet.sameLayerIO(outputs, otherGraph.outputs, s"$id.outputs", comparator) &&
        LayerNet.sameNodes(layerGraph.nodes, otherGraph.layerGraph.nodes, comparator) &&
        LayerNet.sameEdges(layerGraph.edges, otherGraph.layerGraph.edges, comparator)
    case _ => false
  }

  def edges: List[LayerEdge] =
    layerGraph.edges.collect { case e: LayerEdge => e }

  def isSingleton: Boolean = layerGraph.isSingleton

  lazy val dataFormatOpt: Option[DataFormat] = {
    val dfLayers = layerGraph.nodesVals.filter(DataFormatScala.hasDataFormat)
    if (dfLayers.isEmpty)
      None
    else {
      // Only the first layer with a data format decides; the rest are not checked.
      Some(DataFormatScala.getDataFormat(dfLayers.head))
    }
  }
  lazy val hasDataFormat: Boolean = dataFormatOpt.isDefined

  def size: Int = layerGraph.nodes.size
}

object Fln {
  private val DLM = "$" //delim

  /**
   * Node ids in topological order joined by "$", e.g. nodes "a" then "b" give "a$b".
   */
  def id(layerGraph: LGraph): String = layerGraph.topoSort.map(i => i.t.id).mkString(DLM)

  def apply(layerGraph: LGraph, id: String = null): Fln = {
    // A null id makes the constructor derive it via Fln.id.
    new Fln(layerGraph, layerGraph.topoSort.map(_.t.id), id)
  }

  def apply(layerGraph: LGraph, orderedNodes: List[String], id: String): Fln = {
    new Fln(layerGraph, orderedNodes, id)
  }

  def empty = new Fln(Graph[Layer](), List(), "empty")

  // a kind for the subgraph joins the short kinds of its nodes in topological order
  private def kind(layerGraph: LGraph): String = toKind(layerGraph.topoSort)

  private def toKind(nodes: List[Node[Layer]]): String = {
    // One node keeps its full kind; otherwise short kinds are joined, e.g. "Conv2D" and "Relu"
    // give "C2D_R".
    if (nodes.size == 1) nodes.head.t.kind
    else nodes.map(n => short(n.t)).mkString("_")
  }

  private def nodesByOrder(layerGraph: LGraph, orderedNodes: List[String]): List[Layer] =
    // Every id in orderedNodes must name a node of layerGraph; otherwise .get throws
    // NoSuchElementException.
    orderedNodes.map(id => layerGraph.nodes.find(n => n.t.id == id).get.t)

  private def calcInTensorDescs(layerGraph: LGraph, orderedNodes: List[String]): IndexedSeq[TensorDesc] = {
    val internalTargetIn = layerGraph.edges.collect {
      // Duplicates only lengthen the list; the contains check below is unaffected.
      case LayerEdge(_, t, _) => t // may repeat but ok
    }
    val allInTD = nodesByOrder(layerGraph, orderedNodes).flatMap(s => s.inTensorDescs zip s.inputs)
      // only external tds may become inputs (connected internally were filtered)
      .filterNot(p => internalTargetIn.contains(p._2)).toIndexedSeq
    allInTD.map(_._1)
  }

  private def calcOutTensorDescs(layerGraph: LGraph, orderedNodes: List[String]): IndexedSeq[TensorOutInfo] = {
    val internalSourceOut = layerGraph.edges.collect {
      case LayerEdge(s, _, _) => s // may repeat but ok
    }
    val allOutTD = nodesByOrder(layerGraph, orderedNodes).flatMap(s => s.outTensorInfo zip s.outputs)
      // only external tds may become outputs (connected internally were filtered)
      .filterNot(p => internalSourceOut.contains(p._2)).toIndexedSeq
    allOutTD.map(_._1)
  }

  def short(layer: Layer): String = layer.kind.filter(c => c.isUpper || c.isDigit)

  def create(fused: ScalaFusedLayer): Fln = apply(fused.asGraph, fused.id)
}

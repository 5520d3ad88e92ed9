package altair.dnn.common.model.net

import altair.dnn.common.errors.ConversionErrorMessage
import altair.dnn.common.model.layers._
import altair.dnn.common.model.net.dspInfo.{DspLayerType, DspQInfo}
import altair.dnn.common.util.NetComparator
import altair.graph.lib.graph.{Graph, GraphLike, MetaEdge, Node}
import altair.graph.lib.matcher.Matcher
import dsp.DspTensorMemInfo
import execution_model.{AxisConvention, TensorId}
import sdsplogger.ErrorCode
import uni.model.model.uni.layer.DataFormat
import uni_extensions.common.FeSerializationInfo
import uni_extensions.logging.LoggingKt.Logger

import scala.jdk.CollectionConverters._

/**
  * Holds a net as a graph of FLNs connected via FlnEdges.
  */
class FlnNet(val name: String,
             val flnGraph: GraphLike[Fln],
             val axisConvention: AxisConvention,
             val networkId: String,
             val metadata: Map[String, String]) {
  /**
   * Lazy, so the advisor is built once per net; a refreshed net gets its own.
   */
  private lazy val flnNetDspAdvisor = new FlnNetDspAdvisor(this)

  def memInfoPerLayerOut: scala.collection.Map[TensorId, DspTensorMemInfo] = flnNetDspAdvisor.dspMemInfos

  def expectedInSiPerLayerIn: scala.collection.Map[TensorId, List[FeSerializationInfo]] = flnNetDspAdvisor.dspExpectedInSerializationInfo

  def dspFlnQInfos: Map[String, DspQInfo] = flnNetDspAdvisor.dspQInfos

  def staticMemSize(lo: LayerOut) = flnNetDspAdvisor.staticMemSize(lo)

  def scratchStaticMemSize(tid: String): Int = flnNetDspAdvisor.scratchStaticMemSize(tid)

  def scratchDynamicMemSize(tid: String): Int = flnNetDspAdvisor.scratchDynamicMemSize(tid)

  def dynamicMemSize(lo: LayerOut) = flnNetDspAdvisor.dynamicMemSize(lo)

  def serializationInfo(lo: LayerOut) = flnNetDspAdvisor.serializationInfo(lo)

  def calcDynamicSize(l: Layer) = flnNetDspAdvisor.calcDynamicSize(l)

  def calcStaticSize(l: Layer) = flnNetDspAdvisor.calcStaticSize(l)

  def getFlnSignificantLayers(fln: Fln): List[String] = {
    // Only the first layer in order is classified, so the result always has one element; an empty
    // fln throws.
    val first = fln.nodesByOrder.head
    val tos = outEdges(fln).collect { case e if e.sourceLayerOut.actual.layer == first => e.targetLayerIn.actual }
    val nextLayerIn = tos.headOption
    List(DspLayerType.getLayerType(first, nextLayerIn, false))
  }

  /**
    * Returns new net (graph) with no nodes that match any of the types
    */
  def cleanTypes(types: Set[Matcher[Layer]]): Graph[Fln] = {
    // Only singleton flns can be removed; a fused fln stays even if one of its layers matches.
    def goodFln(fln: Fln) = !(fln.isSingleton && types.exists(t => t.matches(fln.nodesByOrder.head)))

    // The new graph is built from the kept edges only, so an fln left without edges drops out.
    val filteredEdges = flnGraph.edges.filter(e => goodFln(e.target.t) && goodFln(e.source.t))
    Graph(filteredEdges)
  }

  /**
    * unwrap all FLN and get the layers.
    * note that if an FLN has more than one layer, they will not appear in order.
    */
  lazy val layers: List[Layer] = flnGraph.nodesVals.flatMap {
    case fln: SingletonFln => List(fln.layer)
    case fln               => fln.layerGraph.nodesVals
  }

  /**
   * Uses the same fields as equals, so equal nets hash equally.
   */
  override def hashCode(): Int = (flnGraph.hashCode() + 7734 * name.hashCode)

  override def equals(that: scala.Any): Boolean = that match {
    case x: FlnNet => x.name == this.name && x.flnGraph == this.flnGraph
    case _         => false
  }

  def nodesList: java.util.List[Fln] = flnGraph.nodesVals.asJava

  /**
   * Only singleton flns can count as placeholders.
   */
  private lazy val placeholders = flnGraph.nodesVals collect { case x: SingletonFln if x.layer.isInstanceOf[Placeholder] => x }

  //ALL placeholders should have the same axis convention
  lazy val netDataFormat: DataFormat = {
    val phLayers = placeholders.map(_.layer).collect { case p: Placeholder => p }
    val placeholdersDataFormat = phLayers.map(p => p -> DataFormatScala.fromAxisConvention(p.axisConvention))
    val dfs = placeholdersDataFormat.map(_._2)
    if (dfs.toSet.size > 1) {
      val mDebug = "multiple placeholder DataFormats: " + placeholdersDataFormat.map { case (p, df) => s"${p.id}:${df.name}" }.mkString(",")
      Logger.debug { mDebug }
      val mError = "Got FlnNet with multiple placeholder DataFormats"
      Logger.error { new ConversionErrorMessage(mError) }
    }
    // With several placeholder formats the error is only logged and the first placeholder's format
    // wins; a net with no placeholders throws here.
    dfs.head
  }

  lazy val flnToDataFormatMap: Map[Fln, DataFormat] = {
    val dfFlnsInitial = flnGraph.nodesVals.collect { case fln if fln.hasDataFormat => (fln -> fln.dataFormatOpt.get) }.toMap
    val parentsToDf = dfFlnsInitial.keys flatMap { f =>
      // A parent without its own data format takes the format of a child that has one.
      flnGraph.parents(Node(f)).collect { case non: Node[Fln] if !non.t.hasDataFormat => non.t -> f.dataFormatOpt.get }
    }
    val flnsToDf = dfFlnsInitial.toSet ++ parentsToDf
    //at tensor table we should have only one DF for each Fln
    require(flnsToDf.toMap.size == flnsToDf.size, s"in TensorTable got multiple dataFormat for an fln: ${flnsToDf.groupBy(_._1) filter (_._2.size != 1)}")
    val dfFlnMap = flnsToDf.toMap
    //placeholders get the net data format
    val dfMap = dfFlnMap ++ placeholders.map(p => p -> netDataFormat).toMap
    // Every fln gets an entry; any fln without a resolved format falls back to the net data
    // format.
    flnGraph.nodesVals.map(fln => fln -> dfMap.getOrElse(fln, netDataFormat)).toMap
  }
  /*
   * a mapping between a layer to the dataFormat of it's FLN
   */
  lazy val layerToDataFormatMap: Map[Layer, DataFormat] = flnGraph.nodesVals.flatMap {
    case fln: SingletonFln => List(fln.layer -> flnToDataFormatMap(fln))
    case fln               => fln.layerGraph.nodes map { case node => (node.t -> flnToDataFormatMap(fln)) }
  }.toMap

  /**
    * map form layer's out id to the layer out
    */
  lazy val layerOutIdToLo: Map[String, LayerOut] = {
    //this line creates a list of (tensorId, LayerOut) for all the layer outs
    val layerOuts = layers flatMap (l => l.outputs.map(lo => (lo.tensorId, lo)))
    // If two outputs share a tensor id, the later one wins.
    layerOuts.toMap
  }

  /**
   * If two flns share an id, the later one wins.
   */
  lazy val flnIdToFln = flnGraph.nodesVals.map(n => (n.id, n)).toMap

  def hasInconsistentInputs: Boolean = {
    // Compares the qtype on each side of every fln edge, then separately on edges inside fused
    // flns.
    val edgeProblems = this.allEdges.exists(edge => edge.sourceLayerOut.tensorDesc.qtype != edge.targetLayerIn.tensorDesc.qtype)

    /*
     * verifies there is no qtype mismatch on an edge inside a FLN
     */
    val withinFlnProblems = this.flnGraph.nodesVals.filter {
      case f: SingletonFln => false
      case _               => true
    }.flatMap(_.layerGraph.edges.map(_.asInstanceOf[LayerEdge])).exists(edge => edge.layerSourceOut.tensorDesc.qtype != edge.layerTargetIn.tensorDesc.qtype)

    edgeProblems || withinFlnProblems
  }

  /**
    * fln edges coming from parents
    */
  def inEdges(fln: Fln): List[FlnEdge] = flnGraph.inEdges(Node(fln)).collect { case flnEdge: FlnEdge => flnEdge }

  /**
    * fln edges going to children
    */
  def outEdges(fln: Fln): List[FlnEdge] = flnGraph.outEdges(Node(fln)).collect { case flnEdge: FlnEdge => flnEdge }

  /**
    * all the fln edges
    */
  def allEdges: List[FlnEdge] = flnGraph.edges.collect { case flnEdge: FlnEdge => flnEdge }

  /*
   * Rebuilds the net with refreshed layers, keeping the fln structure
   */
  def refresh: FlnNet = {
    val nonSingletonFlns = flnGraph.nodesVals collect {
      case fln: Fln if (!fln.isSingleton) => fln
    }
    //1. create edges between layers in different flns
    val edgesBetweenFlns = this.flnGraph.edges.collect {
      case flnEdge: FlnEdge => flnEdge
    }.map(e => LayerEdge((e.sourceLayerOut.actual, e.targetLayerIn.actual)))

    //2. insert edges inside non-singleton flns
    val edgesInsideFlns = nonSingletonFlns.flatMap(fln => fln.layerGraph.edges.collect { case layerEdge: LayerEdge => layerEdge })

    //after getting edges between layers we can generate a layerNet to do the refreshing at that level
    val allLayerEdges = edgesBetweenFlns ++ edgesInsideFlns
    val layerGraph = Graph(allLayerEdges)
    val layerNet = LayerNet(name, layerGraph, axisConvention, networkId, metadata)
    //3. refresh all the layers in the net
    val refreshed = layerNet.refresh
    // Refreshed layers are looked up by id, so the layer-level refresh must keep every layer id; a
    // missing id throws here.
    val refreshedMap = refreshed.layers.map(l => l.id -> l).toMap
    val fuseMap = nonSingletonFlns.map(fln => fln.id -> fln.layerGraph.nodesVals).toMap

    //4. create refreshed subgraphs to replace old flns
    val replaceMap = flnGraph.nodesVals.map {
      case fln: SingletonFln =>
        val newLayer = refreshedMap(fln.layer.id)
        fln -> SingletonFln(newLayer, fln.id)
      case fln =>
        val innerLayers = fuseMap(fln.id)
        val replaceMap = innerLayers.map(l => l -> refreshedMap(l.id)).toMap
        val oldEdges = fln.layerGraph.edges.collect { case layerEdge: LayerEdge => layerEdge }
        // Inner edges are rebuilt on the refreshed layers so the fln keeps its internal structure.
        val layerGraph = FlnNet.replaceLayersByMap[Layer, LayerEdge](oldEdges, replaceMap, (from: LayerOut, to: LayerIn) => LayerEdge((from, to)))
        fln -> Fln(layerGraph, fln.orderedNodes, fln.id)
    }.toMap

    //5. finally use the replaceMap to create the refreshed fln graph
    val graph = FlnNet.replaceLayersByMap[Fln, FlnEdge](this.allEdges, replaceMap, (from: LayerOut, to: LayerIn) => FlnEdge(from, to))
    val result = FlnNet(name, graph, axisConvention, networkId, metadata)
    // A qtype mismatch on any edge after refresh is a hard failure, not a warning.
    if (result.hasInconsistentInputs) {
      ErrorCode.GeneralError.fail("After refresh, net has inconsistent edges")
    }
    result
  }
}

case object FlnNet {

  def apply(name: String,
            flnGraph: GraphLike[Fln],
            axisConvention: AxisConvention,
            networkId: String,
            metadata: Map[String, String]): FlnNet = new FlnNet(name, flnGraph, axisConvention, networkId, metadata)

  def fromLayerGraph(layerNet: LayerNet): FlnNet = {
    // Fused layers become multi-layer flns keeping the fused id; every other layer is wrapped in a
    // singleton fln with its own id.
    val layerToFln = layerNet.layerGraph.topoSortDfs.map {
      case node =>
        node.t match {
          case fused: ScalaFusedLayer => fused -> Fln(fused.asGraph, fused.id)
          case layer                  => layer -> SingletonFln(layer, layer.id)
        }
    }.toMap
    val flnEdges = layerNet.layerGraph.edges.collect { case layerEdge: LayerEdge => FlnEdge.fromLayer(layerToFln, layerEdge.layerSourceOut, layerEdge.layerTargetIn, layerEdge.weight) }
    val flnGraph: Graph[Fln] = Graph(flnEdges)
    new FlnNet(layerNet.name, flnGraph, layerNet.axisConvention, layerNet.networkId, layerNet.metadata)
  }

  /**
    * compares two flnnets, using the comparator to perform comparison of underlying objects.
    */
  def compareNets(a: FlnNet, b: FlnNet, comparator: NetComparator) = {
    val n = LayerNet.sameNodes(a.flnGraph.nodes, b.flnGraph.nodes, comparator)
    val e = LayerNet.sameEdges(a.flnGraph.edges, b.flnGraph.edges, comparator)
    n && e
  }

  def replaceLayersByMap[X <: Layer, E <: MetaEdge[X, (LayerOut, LayerIn)] with DnnEdge](edges: List[E],
                                                                                         old2NewLayers: Map[X, X],
                                                                                         createEdge: (LayerOut, LayerIn) => E): Graph[X] = {
    val newLayerEdges = edges.map(le => {
      //find connections to the old layers, then replace with the new 'refreshed' ones.
      val newSourceOut = {
        val old2NewLayerOpt = old2NewLayers.find(l => l._1.id == le.source.t.id)
        // Layers are matched by id, not equality, and the port is taken by its old index, so a
        // replacement layer must keep the same ids and at least as many inputs and outputs as the
        // layer it replaces.
        if (old2NewLayerOpt.isEmpty) le.layerSourceOut else old2NewLayerOpt.get._2.outputs(le.layerSourceOut.index)
      }
      val newTargetIn = {
        val old2NewLayerOpt = old2NewLayers.find(l => l._1.id == le.target.t.id)
        if (old2NewLayerOpt.isEmpty) le.layerTargetIn else old2NewLayerOpt.get._2.inputs(le.layerTargetIn.index)
      }
      createEdge(newSourceOut, newTargetIn)
    })

    // Nodes are passed explicitly so that replaced layers with no edges still appear in the new
    // graph.
    val newNodes = old2NewLayers.values.map(Node(_)).toList
    Graph.apply(edges = newLayerEdges, nodes = newNodes)
  }

}

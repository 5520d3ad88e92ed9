/*
 * Models a group of layers fused into one Layer: its parts are an ordered set of sub-layers, inner
 * edges that name sub-layers by id, and link lists that map each fused input to a sub-layer input
 * and each fused output to a sub-layer output. The companion builds instances from proxies or from
 * a serialized description, topologically sorting sub-layers so that edge sources come before
 * their targets. refresh and recalcFromUniLayer walk the sub-layers in that order, deriving each
 * one's input descriptions from fused inputs and already rebuilt predecessors, then
 * replaceSubNodes assembles a new instance. toUniLayer converts the whole group into a
 * UniLayerFused subgraph.
 */
package altair.dnn.common.model.net

import java.{util => ju}

import altair.dnn.common.model.layers._
import altair.dnn.common.serialization.unimodel.{UniFeModelSupport, UniLayerBuilder, UniLayerLoader}
import altair.dnn.common.tensor.{TensorDesc, TensorOutInfo}
import altair.graph.lib.graph.{Graph, MetaEdge, Node}
import graph.NnEdge
import kgraph.replacer.InsertedGraph
import kgraph.{EdgeEndpoint, EdgeStartpoint}
import uni.model.model.accuracy.Dtype
import uni.model.model.uni.layer.{Shape, UniLayer}
import uni_extensions.ExtendedProperties._
import uni_extensions.common.{InnerEdge, WildcardSerialize}
import uni_extensions.layers.UniLayerFused.subAttPrefix
import uni_extensions.layers.UniLayerFused

import scala.collection.Map
import scala.collection.mutable
import scala.jdk.CollectionConverters._

/**
 * additionalQtypeInfo holds, per sub-layer id, stored input qtype data that findInputTensorDescs
 * uses in place of the qtypes of incoming tensors.
 */
class ScalaFusedLayer private(id: String,
                              private val layers: Seq[Layer],
                              private val edges: IndexedSeq[InnerEdge],
                              val linksBefore: Seq[EdgeEndpoint[Layer]],
                              val linksAfter: Seq[EdgeStartpoint[Layer]],
                              inTensorDescs: IndexedSeq[TensorDesc] = IndexedSeq(),
                              outTensorInfo: IndexedSeq[TensorOutInfo] = IndexedSeq(),
                              breadcrumbsOpt: Option[Breadcrumbs] = None,
                              val additionalQtypeInfo: collection.Map[String, ju.Map[String, AnyRef]] = collection.Map.empty)
  extends Layer(id, inTensorDescs, outTensorInfo, breadcrumbsOpt) {
  /**
   * Keyed by sub-layer id, in the order of layers; edges and links are resolved through this map,
   * so ids must be unique and a duplicate id leaves a single entry.
   */
  private val nodes: collection.immutable.ListMap[String, Layer] = collection.immutable.ListMap() ++
    layers.map(l => l.id -> l)

  /**
   * Built from Fln.short of each sub-layer in node order, joined with underscores.
   */
  override val kind: String = nodes.values.map(Fln.short).mkString("_")

  override val hasScratch: Boolean = layers.exists(_.hasScratch)

  def asGraph(): Graph[Layer] = {
    val gEdges = edges.map(ie => LayerEdge(
      nodes(ie.getFrom), ie.getFromIndex, nodes(ie.getTo), ie.getToIndex)).toList
    val gNodes = nodes.values.map(l => new Node[Layer](l)).toList
    Graph(gEdges, gNodes)
  }

  def toUniLayer(net: LayerNet, outShapes: ju.List[Shape], outDtypes: ju.List[Dtype],
                 history: List[String], extendedLayerAttributes: ju.Map[String, AnyRef]): UniLayer = {
    // Converts each sub-layer once, keeping it under its id so edges and links can be re-resolved
    // to the converted nodes.
    val layerNodes = nodes.map(x => x._1 -> UniLayerBuilder.layerToUni(x._2, net))
    val innerEdges = edges.map(e => {
      new NnEdge(layerNodes(e.getFrom), e.getFromIndex, layerNodes(e.getTo), e.getToIndex)
    }).asJava
    val subLinksBefore = linksBefore.map(l => {
      new EdgeEndpoint[UniLayer](layerNodes(l.getNode.id), l.getIndex)
    })
    val subLinksAfter = linksAfter.map(l => {
      new EdgeStartpoint[UniLayer](layerNodes(l.getNode.id), l.getIndex)
    })

    val graphNodes: ju.List[UniLayer] = layerNodes.values.toList.asJava

    val subGraph = new InsertedGraph(graphNodes, innerEdges, subLinksBefore.asJava, subLinksAfter.asJava)
    // Merges every sub-layer's input qtypes under a prefix made from its id, so equal attribute
    // keys from different sub-layers do not collide.
    val attrs = layers.foldLeft(Map[String, AnyRef]())((attrs, l) => {
      attrs ++ prefixedInXTypes(l.inQtypes.asJava, subAttPrefix(l.id)).asScala
    })

    // The extended attributes are appended last, so on a key clash they override the per-sub-layer
    // qtype attributes.
    UniLayerFused.create(id, subGraph, outShapes, outDtypes, history.asJava,
      (attrs ++ extendedLayerAttributes.asScala).asJava)
  }

  override protected def calcOutTensorDescs(): IndexedSeq[TensorDesc] = {
    // Pairs every sub-layer output with its description in node order; the require fails if a
    // sub-layer has a different number of descriptions and outputs.
    val allLayerOuts = nodes.values.flatMap(n => {
      require(n.outTensorDescs.size == n.outputs.size)
      n.outTensorDescs.zip(n.outputs)
    })

    // An output fed into an inner edge stays internal, so only outputs that no inner edge starts
    // from become outputs of the fused layer.
    val layerOuts = allLayerOuts.filterNot({ case (ltd, lout) =>
      edges.exists(e => e.getStartpoint.getNode == lout.layer.id && e.getStartpoint.getIndex == lout.index)
    })

    layerOuts.map(t => t._1).toIndexedSeq
  }

  private def findInputTensorDescs(fusedInTD: IndexedSeq[TensorDesc],
                                   l: Layer, oldToNew: Map[Layer, Layer]): IndexedSeq[TensorDesc] = {

    // The position of a link in linksBefore is the fused input number, so with links [(m,0),
    // (l,1)] layer l gets input 1 from fusedInTD(1).
    val tensorsFromLinks = linksBefore.zipWithIndex.filter({ case (lin, _) =>
      lin.getNode.id == l.id
    }).map({ case (lin, i) => lin.getIndex -> fusedInTD(i) })

    val myEdges = edges.filter(e => e.getTo == l.id)
    val tensorDescsFromInnerEdges = myEdges.map(e => {
      // The source must already be in oldToNew, which holds only because callers fold over nodes
      // in topological order; otherwise the lookup throws.
      e.getToIndex -> oldToNew(nodes(e.getFrom)).outTensorDescs(e.getFromIndex)
    })

    // Sorting by input index merges both sources; for l fed by fused input 0 at index 1 and by
    // inner edge k:0 at index 0, the result is [new k output 0, fusedInTD(0)].
    val tensorsWithoutQtype = (tensorsFromLinks ++ tensorDescsFromInnerEdges)
      .sortBy(e => e._1).map(e => e._2).toIndexedSeq
    // stored input qtypes, when present, replace the ones of the incoming tensors
    additionalQtypeInfo.get(l.id) match {
      case Some(qtypeInfo) =>
        val xtypes = inXtypes(qtypeInfo).asScala
        // zip stops at the shorter sequence, so a stored list shorter than the inputs drops the
        // trailing descriptions.
        return xtypes.zip(tensorsWithoutQtype).map({ case (qt, td) =>
          new TensorDesc(td.shape, qt)
        }).toIndexedSeq
      case None => ()
    }
    tensorsWithoutQtype
  }

  def recalcFromUniLayer(newInTensorDescs: IndexedSeq[TensorDesc], newOutTensorInfo: List[TensorOutInfo],
                         original: UniLayerFused): ScalaFusedLayer = {
    // Fused input descriptions are matched to linksBefore by position, so the counts must be
    // equal.
    require(newInTensorDescs.size == linksBefore.size)

    // Original sub-layers are found by name, which must equal the Scala sub-layer id.
    val originalNodes = original.getSubGraph.nodes().asScala.map(l => l.getName -> l).toMap

    def calcBreadcrumbsOpt(orig: UniLayer): Option[Breadcrumbs] = {
      Breadcrumbs.option(breadcrumbsProperty(orig))
    }

    // Each sub-layer takes its output descriptions and breadcrumbs from the original UniLayer node
    // of the same name, and its inputs from fused inputs and already rebuilt predecessors in acc.
    val oldToNewMap = nodes.foldLeft(Map[Layer, Layer]())((acc, elem) => {
      val layer = elem._2
      val orig = originalNodes(layer.id)
      val newInTD = findInputTensorDescs(newInTensorDescs, layer, acc)
      val newOutputTensorDescs = UniFeModelSupport.loadOutputTensorDesc(orig).toIndexedSeq
      val lWithBread = layer.cloneWithBread(calcBreadcrumbsOpt(orig))
      val newLayer = lWithBread.clone(newInTD, newOutputTensorDescs)
      acc ++ Map(layer -> newLayer)
    })

    replaceSubNodes(oldToNewMap, newInTensorDescs, newOutTensorInfo)
  }

  /**
    * @param newBreadcrumbsOpt ignored for this type of layer
    */
  override def clone(newInTensorDescs: IndexedSeq[TensorDesc], newOutTensorInfo: IndexedSeq[TensorOutInfo],
                     newId: String, newBreadcrumbsOpt: Option[Breadcrumbs]): Layer = {
    // Keeps the same id and the same sub-layer objects; newId is not used and only the fused-level
    // descriptions change.
    new ScalaFusedLayer(id, layers, edges, linksBefore, linksAfter,
      newInTensorDescs, newOutTensorInfo, breadcrumbsOpt, additionalQtypeInfo)
  }

  override def refresh(newInTensorDescs: IndexedSeq[TensorDesc]): Layer = {
    val oldToNewMap = nodes.foldLeft(Map[Layer, Layer]())((acc, elem) => {
      val layer = elem._2
      val newInTD = findInputTensorDescs(newInTensorDescs, layer, acc)
      // Unlike recalcFromUniLayer, output descriptions are not loaded here; each sub-layer is
      // cloned with only its new inputs.
      val newLayer = layer.clone(newInTD)
      acc ++ Map(layer -> newLayer)
    })

    // The fused layer keeps its current output info.
    replaceSubNodes(oldToNewMap, newInTensorDescs, outTensorInfo.toList)
  }

  private def replaceSubNodes(oldToNewMap: Map[Layer, Layer],
                              newInTensorDescs: IndexedSeq[TensorDesc],
                              newOutTensorInfo: List[TensorOutInfo]) = {
    // Keeps node order, so the new instance is still topologically sorted.
    val newNodes = nodes.map(n => oldToNewMap(n._2)).toList

    // Links are re-pointed to the rebuilt sub-layers, while inner edges are reused unchanged
    // because they refer to sub-layers only by id.
    val newInputs = linksBefore.map(x => new EdgeEndpoint[Layer](oldToNewMap(x.getNode), x.getIndex))
    val newOutputs = linksAfter.map(x => new EdgeStartpoint[Layer](oldToNewMap(x.getNode), x.getIndex))

    val newFused = new ScalaFusedLayer(id, newNodes, edges, newInputs, newOutputs,
      newInTensorDescs, newOutTensorInfo.toIndexedSeq, breadcrumbsOpt, additionalQtypeInfo)
    // outputs is derived from linksAfter, so this checks that the given output info has one entry
    // per exported sub-layer output.
    layerRequire(newFused.outputs.size == newOutTensorInfo.size,
      s"${newFused.outputs.size} != ${newOutTensorInfo.size}")
    newFused
  }

  override lazy val inputs: IndexedSeq[LayerIn] = {
    // Fused input i wraps input in.getIndex of the linked sub-layer, so names and indices of the
    // fused layer follow the link order.
    linksBefore.zipWithIndex.map({ case (in, i) =>
      val layer = in.getNode
      val input = layer.inputs(in.getIndex)
      new LayerInProxy(layer = this, proxy = input, index = i)
    }).toIndexedSeq
  }

  override lazy val outputs: IndexedSeq[LayerOut] = {
    linksAfter.zipWithIndex.map({ case (out, i) =>
      val layer = out.getNode
      val output = layer.outputs(out.getIndex)
      new LayerOutProxy(layer = this, proxy = output, index = i)
    }).toIndexedSeq
  }

  override lazy val inputNames: List[String] = inputs.map(i => i.fid).toList

  override lazy val outputNames: List[String] = outputs.map(i => i.fid).toList
}

object ScalaFusedLayer {

  def apply(id: String, unsortedNodes: Map[String, Layer], edges: IndexedSeq[InnerEdge],
            inputs: IndexedSeq[LayerInProxy],
            outputs: IndexedSeq[LayerOutProxy],
            inTensorDescs: IndexedSeq[TensorDesc], outTensorInfo: IndexedSeq[TensorOutInfo]): ScalaFusedLayer = {

    // Builds a throwaway graph from the edges only to obtain a topological order; the edges
    // themselves are stored as given.
    val gEdges = edges.map(ie => LayerEdge(
      unsortedNodes(ie.getFrom), ie.getFromIndex, unsortedNodes(ie.getTo), ie.getToIndex)).toList
    val nodes = unsortedNodes.values.map(l => new Node[Layer](l)).toList
    val layerGraph = Graph(gEdges, nodes)

    val layers = layerGraph.topoSort.map(_.t)

    // Each proxy is unwrapped to the sub-layer input or output it stands for.
    val linksBefore = inputs.map(in => new EdgeEndpoint[Layer](in.proxy.layer, in.proxy.index))
    val linksAfter = outputs.map(out => new EdgeStartpoint[Layer](out.proxy.layer, out.proxy.index))
    new ScalaFusedLayer(id, layers, edges, linksBefore, linksAfter, inTensorDescs, outTensorInfo)
  }

  def createFromDescription(id: String, desc: WildcardSerialize.FusedLayerDesc): ScalaFusedLayer = {
    val qtypesMap = mutable.Map[String, ju.Map[String, AnyRef]]()
    val layerMap = desc.layers.asScala.map { case (key, value) =>
      // The operator name is read from the "op" entry of the layer's description and cast to
      // String.
      val op = value.get("op").asInstanceOf[String]
      val uniLayer = UniLayer.nodeToUniLayer(op, key, value)
      val layer = UniLayerLoader.loadUniLayer(uniLayer)

      val qtypes = desc.inQtypes.get(key)
      // The Java map returns null for layers without stored qtypes, so those are left out of the
      // map.
      if (qtypes != null) {
        qtypesMap.put(key, qtypes)
      }

      key -> layer
    }.toMap

    val edges = desc.edges.asScala.toIndexedSeq

    // Sorting needs only names, in the stored order. The layers themselves are looked up afterwards from layerMap.
    val graphNodes = desc.layers.keySet.asScala.toList.map(name => new Node(name))
    // The graph uses names as nodes, a weight of 1 and the edge endpoints as payload.
    val graphEdges = edges.map(edge =>
      MetaEdge(new Node(edge.getFrom), new Node(edge.getTo), 1, (edge.getStartpoint, edge.getEndpoint))
    ).toList

    val layerGraph = Graph(graphEdges, graphNodes)
    // Names come back in topological order and are then mapped to the loaded layers.
    val layers = layerGraph.topoSort.map(n => layerMap(n.t))

    val linksBefore = desc.edgesIn.asScala.map(e => {
      new EdgeEndpoint(layerMap(e.getNode), e.getIndex)
    }).toList

    val linksAfter = desc.edgesOut.asScala.map(e => {
      new EdgeStartpoint(layerMap(e.getNode), e.getIndex)
    }).toList

    // No tensor descriptions are given, so the fused layer starts with the empty defaults, and the
    // qtypes collected above become its additionalQtypeInfo.
    new ScalaFusedLayer(id, layers, edges, linksBefore, linksAfter, additionalQtypeInfo = qtypesMap)
  }

}

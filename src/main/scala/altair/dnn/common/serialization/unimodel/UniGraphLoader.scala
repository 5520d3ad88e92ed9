/*
 * Converts a serialized UniModel graph into a LayerNet, recomputing every layer's input and output
 * tensor info from the graph's edges. The path runs from loadUniFromFile to loadUniGraph, which
 * sends graphs that carry qtype data to loadUni and all others to loadUniGraphInitial. Both paths
 * first build a base Graph[Layer] from the layer nodes and edges. They then fold over its
 * topological order, keeping a map of already built LayerOuts so that each layer can read its
 * producers' shapes and qtypes. Finally they check the edges, turn them into LayerIn-to-LayerOut
 * links and assemble the finished graph.
 */
package altair.dnn.common.serialization.unimodel

import altair.dnn.common.model.layers._
import altair.dnn.common.model.net.{LayerNet, ScalaFusedLayer}
import altair.dnn.common.model.usejava.LayerGraphBuilderUtils
import altair.dnn.common.tensor.{ TensorDesc, TensorOutInfo }
import altair.graph.lib.graph.{ Edge, Graph }
import sdsplogger.Require
import uni.model.model.{ UniEdge, UniGraph, UniModel }
import uni.model.model.uni.layer.UniLayerConst
import uni_extensions.ExtendedProperties
import uni_extensions.common.Xtype
import uni_extensions.layers.{ UniGraphUtils, UniLayerFused }

import scala.jdk.CollectionConverters._

/**
 * this object is for loading a uniGraph and for layers&tensors related functions
 */
object UniGraphLoader {

  /**
   * load a net from a given UniModel file
   * @param graphFile path of serialized graph
   * @return a loaded net
   */
  def loadUniFromFile( graphFile: String, graphIndex: Int = 0 ): LayerNet = {
    val uniModel: UniModel = uni_extensions.Serializer.load( graphFile )

    // graphIndex picks one graph out of the model and defaults to the first one.
    val uniGraph = UniModelSupport.getUniGraphByIndex( uniModel, graphIndex )

    loadUniGraph( uniGraph )
  }

  def loadUniGraph( uniGraph: UniGraph ): LayerNet = {
    // Graphs with qtype data take the path that attaches breadcrumbs; all other graphs are built
    // with initial = true and with output-count padding.
    if ( UniGraphUtils.hasQtypeData( uniGraph ) )
      loadUni( uniGraph )
    else {
      loadUniGraphInitial( uniGraph )
    }
  }

  private def loadUniGraphInitial( uniGraph: UniGraph ): LayerNet = {
    val layerGraph: Graph[Layer] = buildLayerGraph( uniGraph )
    val placeholders = layerGraph.nodesVals.collect { case p: Placeholder => p }
    // Needs at least one Placeholder layer, because head on an empty collection throws; the axis
    // convention of the first placeholder found is used for the whole net.
    val axisConvention = placeholders.head.axisConvention

    val netName = uniGraph.getName
    val metadata = uniGraph.getMetadata.asScala.toMap // TODO: decide what to do with the metadata of the whole net

    LayerNet( netName, layerGraph, axisConvention, uniGraph.getId, metadata )
  }

  def loadUni( uniGraph: UniGraph ): LayerNet = {
    // Differs from loadUniGraphInitial only in how the layer graph is built; the net is assembled
    // the same way.
    val layerGraph: Graph[Layer] = buildLayerGraphNoBatchSemantics( uniGraph )

    val placeholders = layerGraph.nodesVals.collect { case p: Placeholder => p }
    val axisConvention = placeholders.head.axisConvention

    val netName = uniGraph.getName
    val metadata = uniGraph.getMetadata.asScala.toMap // TODO: decide what to do with the metadata of the whole net

    LayerNet( netName, layerGraph, axisConvention, uniGraph.getId, metadata )
  }

  /**
   * build the internal graph representation for the given uniGraph
   *
   * @param graph
   *   serialized graph
   *
   * @return
   *   internal graph representation
   */
  private def buildLayerGraph( graph: UniGraph ): Graph[Layer] = {
    // initial = true is passed through to UniLayerLoader.loadUniLayer for every node.
    val baseLayerGraph = buildBaseLayersGraph( graph, initial = true )
    val layers = buildFullGraphLayersUni( baseLayerGraph, graph )
    val links = try {
      buildLayerGraphLinksUni( layers, graph.getUniEdges.asScala.toList )
    } catch {
      // The message is printed and the same exception rethrown, so the caller still fails on bad
      // links.
      case e: Exception =>
        println( e.getMessage )
        throw e
    }
    LayerGraphBuilderUtils.buildGraphFromLayersAndLinks( layers, links )
  }

  private def buildLayerGraphNoBatchSemantics( graph: UniGraph ): Graph[Layer] = {
    val baseLayerGraph = buildBaseLayersGraph( graph )
    val layers = buildFullGraphLayersUniNoBatchSemantics( baseLayerGraph, graph )
    val links = try {
      buildLayerGraphLinksUni( layers, graph.getUniEdges.asScala.toList )
    } catch {
      case e: Exception =>
        println( e.getMessage )
        throw e
    }
    LayerGraphBuilderUtils.buildGraphFromLayersAndLinks( layers, links )
  }

  /**
   * build the initial graph (without recalculating inputs and outputs) having only layer nodes with only edges between
   * them
   *
   * @param uniGraph serialized graph
   * @return base graph
   */
  private def buildBaseLayersGraph( uniGraph: UniGraph, initial: Boolean = false ): Graph[Layer] = {
    // Layers are keyed by id. An edge endpoint whose name is not a layer id makes the map lookup
    // throw NoSuchElementException, and of two layers sharing an id only the last one is kept.
    val baseLayers = uniGraph.getLayerNode.asScala.toList.map( layer => UniLayerLoader.loadUniLayer( layer, initial ) )
    val baseLayersMap = baseLayers.map( n => n.id -> n ).toMap
    val baseEdges: List[Edge[Layer]] = uniGraph.getUniEdges.asScala.toList.map( e =>
      Edge( baseLayersMap( e.getFrom.getName ), baseLayersMap( e.getTo.getName ) )
    )
    Graph( baseEdges )
  }

  /**
   * build physical links with LayerIn and LayerOut represented as a map from LayerIn to it's generating LayerOut
   *
   * @param layers    list of layers in graph
   * @param pbEdges   sequence of serialized edges
   * @return map from LayerIn to corresponding LayerOut
   */
  private def buildLayerGraphLinksUni(
                                       layers: List[Layer],
                                       pbEdges: List[UniEdge]
                                     ): Map[LayerIn, LayerOut] = {
    val layersMap = layers.map( l => l.id -> l ).toMap

    // Both existence checks throw at once on an unknown layer id, so such an edge is never
    // reported as a bad edge; they return false only for an index outside the layer's range.
    def inputExists( id: String, ind: Int ): Boolean = {
      val layer = layersMap.getOrElse( id, throw new RuntimeException( s"missing key $id" ) )
      ind >= 0 && ind < layer.inputs.length
    }

    def outputExists( id: String, ind: Int ): Boolean = {
      val layer = layersMap.getOrElse( id, throw new RuntimeException( s"missing key $id" ) )
      ind >= 0 && ind < layer.outputs.length
    }

    def getInput( id: String, ind: Int ): LayerIn = {
      val layer = layersMap.getOrElse( id, throw new RuntimeException( s"missing key $id" ) )

      require(
        ind >= 0,
        s"while trying to get input for $id, input index can't be negative: $ind"
      )

      require(
        ind < layer.inputs.size,
        s"while trying to get input for $id, input index bound out of range: $ind while only ${layer.inputs.size} inputs exist"
      )

      layer.inputs( ind )
    }

    def getOutput( id: String, ind: Int ): LayerOut = {
      val layer = layersMap.getOrElse( id, throw new RuntimeException( s"missing key $id" ) )

      layer.outputs( ind )
    }

    // All bad edges are gathered before failing, so a single error message lists every offending
    // edge.
    val badInputsEdges = pbEdges.filter( { pbEdge =>
      !inputExists( pbEdge.getTo.getName, pbEdge.getToIndex )
    } )
    val badOutputEdges = pbEdges.filter( { pbEdge =>
      !outputExists( pbEdge.getFrom.getName, pbEdge.getFromIndex )
    } )

    require(
      badInputsEdges.isEmpty && badOutputEdges.isEmpty,
      if ( badOutputEdges.isEmpty )
        s"found edges that are directed into non-existing layer inputs: ${badInputsEdges.mkString( ", " )}"
      else if ( badInputsEdges.isEmpty )
        s"found edges that are directed into non-existing layer outputs: ${badOutputEdges.mkString( ", " )}"
      else {
        s"found edges that are directed into non-existing layer inputs: ${badInputsEdges.mkString( ", " )}" +
          s"\nfound edges that are directed into non-existing layer outputs: ${badOutputEdges.mkString( ", " )}"
      }
    )

    // Each edge becomes consumer input mapped to producer output; for example, an edge from A
    // index 0 to B index 1 yields B.inputs(1) -> A.outputs(0). If two edges target the same input,
    // toMap keeps the later one.
    pbEdges.map( pbEdge =>
      getInput( pbEdge.getTo.getName, pbEdge.getToIndex ) -> getOutput( pbEdge.getFrom.getName, pbEdge.getFromIndex )
    ).toMap
  }

  private def buildFullGraphLayersUni( baseLayerGraph: Graph[Layer], uniGraph: UniGraph ): List[Layer] =
    buildFullGraphLayersUni( baseLayerGraph, uniGraph.getUniEdges.asScala )

  /**
   * build layers with recalculated inputs and outputs
   *
   * @param baseLayerGraph initial graph
   * @param uniEdges pb edges
   * @return list of dnn layers
   */
  private def buildFullGraphLayersUni(
                                       baseLayerGraph: Graph[Layer],
                                       uniEdges: Iterable[UniEdge]
                                     ): List[Layer] = {
    // Incoming edges are grouped by target name and outgoing edges by source name, so each layer
    // finds its own edges by its id.
    val layerIdToInEdgesMap = uniEdges.groupBy( e => e.getTo.getName )
    val layerIdToOutEdgesMap = uniEdges.groupBy( e => e.getFrom.getName )

    val sortedNodes = baseLayerGraph.topoSortDfs()

    // The fold carries a map from indexed output id to LayerOut and the built layers. A producer
    // must be folded before its consumers, or the lookup of its LayerOut below throws.
    val (_, layers) = sortedNodes.foldLeft( Map.empty[String, LayerOut], List.empty[Layer] ) {
      case ( (layerOutsMap, layers), node ) =>
        val layer = node.t
        val inEdges = layerIdToInEdgesMap.getOrElse( layer.id, Iterable.empty ).toList
        val outEdges = layerIdToOutEdgesMap.getOrElse( layer.id, Iterable.empty ).toList
        // The uni-layer is taken from any edge touching this layer; null means the layer has no
        // edges, which is allowed only when the graph has no edges at all.
        val uniLayer =
          if ( outEdges.nonEmpty )
            outEdges.head.getFrom
          else if ( inEdges.nonEmpty )
            inEdges.head.getTo
          else
            null

        if ( uniLayer == null )
          Require.invoke( uniEdges.isEmpty, "non empty graph with no links to " + layer.id )
        else
          Require.invoke( uniLayer.getName == layer.id, layer.id + " is not matching uni-layers name" )

        // Sorting by target index orders the input descriptors by input slot; for example, edges
        // into slots 1 and 0 yield the descriptor for slot 0 first.
        val sortedEdges = inEdges.sortBy( _.getToIndex )
        val inTensorDescs = sortedEdges.map { inEdge =>
          val sourceLayerOut = layerOutsMap.getOrElse(
            LayerGraphBuilderUtils.indexedOutId( inEdge.getFrom.getName, inEdge.getFromIndex.toString ),
            throw new IllegalStateException( s"LayerOut of layer ${ inEdge.getFrom } with output index ${ inEdge.getFromIndex } not found" )
          )
          TensorDesc( sourceLayerOut.shape, sourceLayerOut.qtype )
        }.toIndexedSeq

        // Fan-out produces several edges from the same output index, so grouping by that index
        // keeps one edge per used output, in index order; for example, fromIndex values 1, 0, 0
        // leave two edges. Dtypes are read from the source layer, which is this layer for every
        // edge.
        val realOutEdges = outEdges.groupBy( e => e.getFromIndex ).toList.sortBy( tpl => tpl._1 ).map( _._2.head )
        val qt = if ( realOutEdges.nonEmpty ) {
          val outLayer = realOutEdges.head.getFrom
          outLayer.getOutDtypes.asScala.map( dt => new Xtype( dt ) ).toList
        } else {
          List.empty[Xtype]
        }
        val outTd = UniModelSupport.toiFillFromSemQt( qt, Nil )

        val refreshedLayer = layer match {
          case fl: ScalaFusedLayer =>
            // Fused layers rebuild themselves from the uni-layer on their first incoming edge, so
            // a fused layer needs at least one incoming edge.
            fl.recalcFromUniLayer( inTensorDescs, outTd, inEdges.head.getTo.asInstanceOf[UniLayerFused] )
          case l => l
        }

        // when the layer declares a different number of outputs, missing indices get no info
        val outTensorInfo = if ( refreshedLayer.outputNames.size != outTd.size ) {
          // For example, with three output names and two infos, indices 0 and 1 take the infos and
          // index 2 gets NoInfo; with more infos than names, the extra infos are dropped.
          val mapper = outTd.zipWithIndex.map( tpl => tpl._2 -> tpl._1 ).toMap
          for ( i <- refreshedLayer.outputNames.indices )
            yield mapper.getOrElse( i, TensorOutInfo.NoInfo )
        } else {
          outTd.toIndexedSeq
        }

        val fullLayer: Layer = refreshedLayer match {
          // Output layers are cloned with input descriptors only, without output info.
          case _: Output => refreshedLayer.clone( inTensorDescs )
          case _ => refreshedLayer.clone( inTensorDescs, outTensorInfo )
        }

        // Registering the outputs under their indexed id lets later layers in the fold find them
        // as producers.
        val layerOutsMapAdd: Map[String, LayerOut] = fullLayer.outputs.map( o =>
          LayerGraphBuilderUtils.indexedOutId( layer.id, o.index.toString ) -> o
        ).toMap
        ( layerOutsMap ++ layerOutsMapAdd, fullLayer :: layers )
    }
    // Prepending in the fold leaves the layers in reverse topological order; the links, not the
    // list order, define the graph.
    layers
  }

  /**
   * build layers with recalculated inputs and outputs, taking breadcrumbs and output qtypes from the uni-layers
   */
  private def buildFullGraphLayersUniNoBatchSemantics(
      baseLayerGraph: Graph[Layer],
      uniGraph: UniGraph
  ): List[Layer] = {
    val layerIdToInEdgesMap = uniGraph.getUniEdges.asScala.groupBy( e => e.getTo.getName )
    val layerIdToOutEdgesMap = uniGraph.getUniEdges.asScala.groupBy( e => e.getFrom.getName )

    val sortedNodes = baseLayerGraph.topoSortDfs()

    val (_, layers) = sortedNodes.foldLeft( Map.empty[String, LayerOut], List.empty[Layer] ) {
      case ( (layerOutsMap, layers), node ) =>
        val inEdges = layerIdToInEdgesMap.getOrElse( node.t.id, Iterable.empty ).toList
        val outEdges = layerIdToOutEdgesMap.getOrElse( node.t.id, Iterable.empty ).toList

        // Unlike the initial path, there is no fallback for a layer without edges: inEdges.head
        // throws, so every layer needs at least one edge here.
        val uniLayer =
          if ( outEdges.nonEmpty )
            outEdges.head.getFrom
          else
            inEdges.head.getTo
        // The breadcrumbs stored in the uni-layer's extended properties are attached to a clone of
        // the base layer before the tensor info is recomputed.
        val l = node.t.cloneWithBread( Breadcrumbs.option( ExtendedProperties.breadcrumbsProperty( uniLayer ) ) )

        val sortedEdges = inEdges.sortBy( _.getToIndex )
        val inTensorDescs = sortedEdges.map { inEdge =>
          val sourceLayerOut = layerOutsMap.getOrElse(
            LayerGraphBuilderUtils.indexedOutId( inEdge.getFrom.getName, inEdge.getFromIndex.toString ),
            throw new RuntimeException(
              s"LayerOut of layer ${ inEdge.getFrom } with output index ${ inEdge.getFromIndex } not found"
            )
          )
          TensorDesc( sourceLayerOut.shape, sourceLayerOut.qtype )
        }.toIndexedSeq

        // Output qtypes come from the uni-layer's out dtypes, with the second flag false only for
        // UniLayerConst layers. A layer without outgoing edges gets an empty list.
        val qt = if ( outEdges.nonEmpty )
          UniFeModelSupport.fromUniFeLayerToQtypeAll( uniLayer.getOutDtypes, !uniLayer.isInstanceOf[UniLayerConst] )
        else
          List.empty[Xtype]
        val outTd = UniModelSupport.toiFillFromSemQt( qt, Nil )

        // Here the result of a fused layer's recalculation is used as it is, and other layers get
        // outTd without the NoInfo padding of the initial path.
        val fullLayer: Layer = l match {
          case fl: ScalaFusedLayer =>
            fl.recalcFromUniLayer( inTensorDescs, outTd, inEdges.head.getTo.asInstanceOf[UniLayerFused] )
          case _: Output     => l.clone( inTensorDescs )
          case _             => l.clone( inTensorDescs, outTd.toIndexedSeq )
        }

        // Outputs are registered under the base layer's id so that later layers in the fold can
        // find them.
        val layerOutsMapAdd: Map[String, LayerOut] = fullLayer.outputs.map( o =>
          LayerGraphBuilderUtils.indexedOutId( l.id, o.index.toString ) -> o
        ).toMap
        ( layerOutsMap ++ layerOutsMapAdd, fullLayer :: layers )
    }
    // As in the initial path, the list is in reverse topological order.
    layers
  }

}

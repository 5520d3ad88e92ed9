/*
 * Converts a layer network into a uni model and writes that model to disk, and turns an FLN
 * network into a layer network. The model gets one graph, tagged with the net's metadata, the
 * qtype entry and any extra metadata. Each graph node becomes a uni layer, and each LayerEdge
 * becomes a uni edge, before the model is built. Saving runs that conversion and keeps constants
 * inside the model file.
 */
package altair.dnn.common.serialization.unimodel

import altair.dnn.common.model.layers.Layer
import altair.dnn.common.model.net.{Fln, FlnEdge, FlnNet, LayerEdge, LayerNet, ScalaFusedLayer}
import altair.dnn.common.util.VersionManager
import altair.graph.lib.graph.{Graph, Node}
import uni.model.converter.{UniModelPath, UniModelToGraphDefConverter}
import uni.model.generator.UniModelGenerator
import uni.model.model.UniModel
import uni.model.validation.{ValidationCfg, ValidationCfgForViolations}
import uni_extensions.ExtendedProperties
import uni_extensions.common.allocation.AllocationDataPerLayer
import uni_extensions.layers.UniGraphUtils

import java.io.File
import scala.jdk.CollectionConverters._

object UniGraphBuilder {

  /**
   * Used when validateQtypeShape is false: the first eight violation flags are true and the last
   * two are false.
   */
  private val validationCfgNoQtypeShapeValidation = new ValidationCfg(true,
    new ValidationCfgForViolations(
      true,
      true,
      true,
      true,
      true,
      true,
      true,
      true,
      false,
      false
    )
  )

  /**
   * The returned File comes from the same UniModelPath that the converter wrote to.
   */
  def saveLayerNet(outputDir: String,
                   fileNameWithoutExt: String,
                   layerNet: LayerNet,
                   ordinal: Int = 0): File = {
    val uniModel = layerNetToUniModel(layerNet, ordinal)
    val uniModelPath = new UniModelPath(outputDir, fileNameWithoutExt, false)
    UniModelToGraphDefConverter.INSTANCE.convert(uniModel, uniModelPath, uni.model.converter.ConstSavingMethod.IN_MODEL_FILE);
    uniModelPath.toFile()
  }

  def saveLayerNet(outputDir: String,
                   layerNet: LayerNet,
                   ordinal: Int): Unit = {
    saveLayerNet(outputDir = outputDir, fileNameWithoutExt = layerNet.name, layerNet = layerNet, ordinal = ordinal)
  }

  def layerNetToUniModel(layerNet: LayerNet): UniModel = {
    layerNetToUniModel(layerNet, 0)
  }

  def layerNetToUniModel(layerNet: LayerNet,
                         ordinal: Int,
                         validateQtypeShape: Boolean = true,
                         extraMetaData: java.util.Map[String, String] = java.util.Map.of(),
                         allocationsData: java.util.Map[String, AllocationDataPerLayer] = java.util.Map.of()): UniModel = {
    // A fused layer without its own allocation takes the allocation of its first inner node that has one
    def myAllocationData(l : Layer) : AllocationDataPerLayer = {
      // An entry keyed by the layer's own id wins; java.util.Map.get gives null when there is
      // none.
      val simpleAllocation = allocationsData.get(l.id)
      if (simpleAllocation != null) {
        simpleAllocation
      } else {
        l match {
          case layer: ScalaFusedLayer =>
            // Inner nodes are searched in asGraph.nodes order; if fused layer F holds A and B, and
            // only B has an entry, F gets B's allocation, and with neither it gets null.
            val foundAllocation = layer.asGraph.nodes.find(n => allocationsData.containsKey(n.t.id)).map(n => allocationsData.get(n.t.id))
            foundAllocation match {
              case Some(x) => x
              case None => null
            }
          case _ => null
        }
      }
    }

    val validationCfg = if (validateQtypeShape) new ValidationCfg() else validationCfgNoQtypeShapeValidation
    val quantEntry = UniGraphUtils.setQtypeData()

    val model =
      UniModelGenerator.INSTANCE.generateModel(
        validationCfg, java.util.Map.of(ExtendedProperties.converterVersionStr, VersionManager.converterVersion()))

    // The later map wins on a key clash: the qtype entry overrides a net metadata entry with the
    // same key, and extraMetaData overrides both.
    val newMetadata = layerNet.metadata + (quantEntry.getFirst -> quantEntry.getSecond) ++ extraMetaData.asScala

    UniModelGenerator.INSTANCE.generateGraphInModel(model,
      layerNet.name,
      layerNet.networkId,
      ordinal, newMetadata.asJava)

    // Each layer is added to the model graph as it is converted; the map then lets edges find the
    // uni layers at their ends.
    val layersMap: Map[Layer, uni.model.model.uni.layer.UniLayer] =
      layerNet.layerGraph.nodesVals.map { l =>
        val uniLayer = UniLayerBuilder.layerToUni(l, layerNet, myAllocationData(l))
        UniModelGenerator.INSTANCE.addLayerToGraphInModel(model, layerNet.networkId, uniLayer)
        l -> uniLayer
      }.toMap

    // Only LayerEdge edges become uni edges, carrying the source output index and the target input
    // index.
    layerNet.layerGraph.edges.collect { case edge: LayerEdge =>
      val from: uni.model.model.uni.layer.UniLayer = layersMap(edge.source.t)
      UniModelGenerator.INSTANCE.addEdge(model, layerNet.networkId, from, layersMap(edge.target.t), edge.layerSourceOut.index, edge.layerTargetIn.index)
    }

    UniModelGenerator.INSTANCE.build(model)
  }

  def flnNetToLayerNet(flnNet: FlnNet): LayerNet = {
    val layersMap: Map[Fln, Layer] = flnNet.flnGraph.nodesVals.map { fln =>
      // A singleton FLN maps to its first layer in order, and any other FLN maps to its
      // fused-layer form.
      val layer: Layer = if (fln.isSingleton) fln.nodesByOrder.head else fln.asScalaFusedLayer
      fln -> layer
    }.toMap
    val edges = flnNet.flnGraph.edges.collect {
      case e: FlnEdge => e
    }.map { e =>
      // Only FlnEdge edges are carried over, keeping their port indices.
      LayerEdge(layersMap(e.source.t), e.sourceLayerOut.index, layersMap(e.target.t), e.targetLayerIn.index)
    }
    LayerNet(flnNet.name, Graph(edges, flnNet.flnGraph.nodesVals.map(fln => Node(layersMap(fln)))), flnNet.axisConvention, flnNet.networkId, flnNet.metadata)
  }
}

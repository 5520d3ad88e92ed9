/*
 * Turns the scheduled fused-layer allocations of one or more networks into tiling-data JSON.
 * createJson walks an allocation's Fln schedule in order. For each Fln it resolves the inputs to
 * producer outputs through getOutputFromInput and getOutputsOfFln, looks up output tensors through
 * the allocation's layer-out-to-tensor map and the tensor table, and packs the results into
 * FlnElement records inside a NetworkTilingData. The exportTilingData overloads either pair models
 * with ordinals and return one JSON string for all networks, or build a single network with
 * ordinal 0 and write it to TilingData.json.
 */
package altair.dnn.common.serialization.builder

import altair.dnn.common.allocation.Allocation
import altair.dnn.common.model.FlnNetworkModel
import altair.dnn.common.model.layers.{Const, Conv2D, LayerInProxy, LayerOut, Placeholder}
import altair.dnn.common.model.net.{Fln, FlnEdge, SingletonFln}
import scala.jdk.CollectionConverters._
import altair.dnn.common.util.FileUtils
import java.io.File
import altair.dnn.common.model.math.ShapesMath.ShapesOps
import execution_model.ConstTensorTableEntry
import execution_model.RuntimeTensorTableEntryLike
import execution_model.TensorId
import execution_model.TensorTableEntry

object FlnModelTilingDataExport {

  /**
   * Finds the single producer output feeding an input by keeping only the in-edges of the input's
   * layer that target this exact input; the assert fails when no edge or several distinct outputs
   * match.
   */
  def getOutputFromInput(
      graph: altair.graph.lib.graph.GraphLike[Fln],
      input: LayerInProxy
  ): LayerOut = {
    val inEdges =
      graph.inEdges(new altair.graph.lib.graph.Node(input.layer.asInstanceOf[Fln]))
    val os =
      inEdges
        .collect { case fe: FlnEdge => fe }
        .filter(_.targetLayerIn == input)
        .map(_.sourceLayerOut)
    // All edges into this input should come from the same LayerOut
    assert(os.distinct.size == 1, os.distinct.toString)
    os.head
  }

  /**
   * Returns the outputs of an Fln that at least one out-edge consumes, in the Fln's declared
   * output order, so positions stay the same between calls; unconsumed outputs are left out.
   */
  def getOutputsOfFln(
      graph: altair.graph.lib.graph.GraphLike[Fln],
      fln: Fln
  ): IndexedSeq[LayerOut] = {
    val flnOutEdges =
      graph.outEdges(new altair.graph.lib.graph.Node(fln)).collect { case fe: FlnEdge => fe }
    // the same output may appear on several edges

    val actualFlnOuts = flnOutEdges.map(_.sourceLayerOut).distinct
    // Create new list of outputs with a defined order
    fln.outputs.filter(actualFlnOuts.contains(_)).map(_.actual)
  }

  def createJson(
      netName: String,
      ordinal: Short,
      allocation: Allocation,
      availableDynamicMemory: Int,
      tensorTable: Map[TensorId, TensorTableEntry]
  ): NetworkTilingData = {
    val flnSchedule = allocation.flnSchedule
    val graph = flnSchedule.graph
    val flnElementArray = flnSchedule.schedule.map { fln =>
      // Only a single-layer Fln wrapping a Const layer counts as constant.
      val isConst = fln match {
        case sfln: SingletonFln =>
          sfln.layer match {
            case const: Const => true
            case _            => false
          }
        case _ => false
      }

      // Each input becomes "producerId: index", where index is the output's position in the
      // producer's consumed outputs, e.g. its second consumed output gives "conv1: 1".
      val inputs: Array[String] =
        fln.inputs
          .map(getOutputFromInput(graph, _))
          .map(out => out.layer.id + ": " + getOutputsOfFln(graph, out.layer.asInstanceOf[Fln]).indexOf(out.actual))
          .toArray
      // Both maps are applied as functions, so an output without a tensor id or table entry throws
      // NoSuchElementException.
      val outputTensorTableEntries = getOutputsOfFln(graph, fln)
        .map(allocation.getAllLayerOutToTensorIds.toMap)
        .map(tensorTable)
      // Constant tensors take no dynamic memory and report 0.
      val outputDynamicSizes = outputTensorTableEntries.map {
        case cone: ConstTensorTableEntry     => 0
        case rtte: RuntimeTensorTableEntryLike => rtte.dynamicMemorySize
      }.toArray
      val outputStaticSizes =
        outputTensorTableEntries.map(_.staticMemorySize).toArray
      val outputShapes =
        outputTensorTableEntries.map(_.shape.asScala.toArray).toArray

      // An Fln is tileable when any layer inside it is a Conv2D.
      val isTileable =
        fln.nodesByOrder.collect { case c: Conv2D =>
          c
        }.length > 0

      val insideLayerIds = fln.nodesByOrder.map(_.id).toArray

      FlnElement(
        fln.id,
        inputs,
        outputShapes,
        outputDynamicSizes,
        outputStaticSizes,
        isTileable,
        insideLayerIds,
        isConst,
        fln.kind
      )
    }.toArray
    val placeholders = graph.nodesVals
      .collect { case n: SingletonFln => n }
      .collect { case sfln if sfln.layer.isInstanceOf[Placeholder] => sfln.layer }
    // With no placeholder the layout defaults to "HWC"; otherwise the first placeholder found sets
    // it.
    val netConvention =
      if (placeholders.isEmpty) "HWC"
      else
        placeholders.head.asInstanceOf[Placeholder].axisConvention.toString()
    NetworkTilingData(
      netName,
      ordinal,
      flnElementArray,
      availableDynamicMemory,
      allocation.allocInfo.memory,
      netConvention
    )
  }

  def exportTilingData(
      models: java.util.List[FlnNetworkModel],
      ordinals: java.util.List[Short],
      availableDynamicMemory: Int
  ): String = {
    // zip stops at the shorter list, so extra models or ordinals are dropped.
    val modelsOrdinals = models.asScala.zip(ordinals.asScala).toList
    exportTilingData(modelsOrdinals, availableDynamicMemory)
  }

  def exportTilingData(
      models_ordinals: List[(FlnNetworkModel, Short)],
      availableDynamicMemory: Int
  ): String = {
    val networkTilingData: List[NetworkTilingData] =
      models_ordinals.map { case (model, ordinal) =>
        val allocation    = model.flnAllocation
        val tensorTable   = model.tensorTable.map
        createJson(model.netInfo.name, ordinal, allocation, availableDynamicMemory, tensorTable)
      }
    toJsonString(networkTilingData)
  }
  /**
   * All networks go into one FlnModelTilingData, giving a single JSON document.
   */
  def toJsonString(networkTilingData: List[NetworkTilingData]): String =
    FlnModelTilingData(networkTilingData.toArray).toJson
  /**
   * Single-network variant: the network always gets ordinal 0 and the JSON is written to disk
   * instead of returned.
   */
  def exportTilingData(
      allocation: Allocation,
      netName: String,
      dynamicMemorySize: Int,
      tensorTable: Map[TensorId, TensorTableEntry],
      outputDir: String
  ): Unit = {

    val networkTilingData =
      createJson(netName, 0, allocation, dynamicMemorySize, tensorTable)
    writeJson(toJsonString(List(networkTilingData)), outputDir, netName)
  }

  def writeJson(json: String, outputDir: String, name: String): Unit = {
    // An empty outputDir writes into the current directory.
    val dir      = if (outputDir.isEmpty) "." else outputDir
    val file     = "TilingData.json"
    val fileFullPath = s"$dir${File.separator}$file"
    FileUtils.writeFile(new File(fileFullPath), json)
  }
}

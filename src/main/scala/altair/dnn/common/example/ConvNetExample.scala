package altair.dnn.common.example

import allocation.AllocationEntry
import altair.dnn.common.allocation.memorymodel.MemoryManager
import altair.dnn.common.allocation.{Allocation, AllocationInfo, SimpleFlnSchedule}
import altair.dnn.common.api.dnnparams.{DnnParamsBuilder, DnnParamsWriter}
import altair.dnn.common.loader.MutableTensor
import altair.dnn.common.model.QtypeScala
import altair.dnn.common.model.layers.{Const, Conv2D, Output, Placeholder, Relu, Scratch}
import altair.dnn.common.model.net.{FlnNet, LayerEdge, LayerNet}
import altair.dnn.common.serialization.builder.FlnModelTilingDataExport
import altair.dnn.common.serialization.unimodel.{UniGraphBuilder, UniGraphLoader}
import altair.dnn.common.tensor.{ShapeScala, Tensor, TensorOutInfo}
import altair.graph.lib.graph.Graph
import conversion.{DnnParamsNetConfig, TaskConvertNetConfig}
import execution_model.AxisConvention
import helpers.Cfg2d
import uni.model.model.uni.layer.DataFormat
import uni_extensions.common.FeSerializationInfo

import java.io.File

/**
 * The README's example: a net of placeholder, conv with const weights and bias, relu and output, from the layers
 * to the deploy files. Usage: ConvNetExample <output folder>; it writes convnet.um.pb, dnnParams.xml (with its
 * schema) and TilingData.json there.
 */
object ConvNetExample {

  val netName = "convnet"

  /** An 8x8x3 input, a 3x3 conv to 8 channels (same padding), relu, output; all tensors 8-bit signed. */
  def buildNet(): LayerNet = {
    val q = QtypeScala.fromSignedBoolean(true, IndexedSeq(4f), -1, 8)
    val input = new Placeholder("input", new MutableTensor(), AxisConvention.HWC, 0, ShapeScala(8, 8, 3),
      FeSerializationInfo.empty, outTensorInfo = IndexedSeq(TensorOutInfo(q)))
    val weights = Const("weights", Tensor(Array.tabulate(3 * 3 * 3 * 8)(i => (i % 7 - 3) / 4f), ShapeScala(3, 3, 3, 8), q),
      TensorOutInfo(q), None)
    val bias = Const("bias", Tensor(Array.fill(8)(0.25f), ShapeScala(8), q), TensorOutInfo(q), None)
    val conv = Conv2D("conv", 1, Cfg2d(3, 3, 1, 1, 1, 1, 1, 1), DataFormat.HWC, Conv2D.inputFiltersExpectedSemantics,
      IndexedSeq(input.outTensorDesc, weights.outTensorDesc, bias.outTensorDesc), IndexedSeq(TensorOutInfo(q)))
    val relu = new Relu("relu", IndexedSeq(conv.outTensorDesc), IndexedSeq(TensorOutInfo(q)))
    val output = new Output("output", 0, IndexedSeq(relu.outTensorDesc))
    val edges = List(LayerEdge(input, 0, conv, 0), LayerEdge(weights, 0, conv, 1), LayerEdge(bias, 0, conv, 2),
      LayerEdge(conv, 0, relu, 0), LayerEdge(relu, 0, output, 0))
    LayerNet(netName, Graph(edges), AxisConvention.HWC, netName, Map())
  }

  /**
   * The caller's part: places every tensor that needs runtime memory (each fln output another fln reads, each
   * scratch) one after the other in schedule order, at addresses aligned to 32 bytes.
   */
  def allocate(flnNet: FlnNet): Allocation = {
    val schedule = flnNet.flnGraph.topoSort().map(_.t)
    val tensors = schedule.flatMap { fln =>
      val outs = flnNet.outEdges(fln).map(_.sourceLayerOut.actual).distinct.map(o => o.tensorId -> flnNet.dynamicMemSize(o))
      val scratches = fln.nodesByOrder.filter(_.hasScratch).map { l =>
        val tid = Scratch.scratchTensorId(l).toString
        tid -> flnNet.scratchDynamicMemSize(tid)
      }
      outs ++ scratches
    }.filter(_._2 > 0)
    var next = 0
    val entries = tensors.map { case (tid, size) =>
      val addr = (next + 31) / 32 * 32
      next = addr + size
      tid -> AllocationEntry(tid, addr, size)
    }
    // no lower bounds are computed here
    Allocation(SimpleFlnSchedule(schedule, flnNet.flnGraph), entries, AllocationInfo(next, 0, 0))
  }

  def main(args: Array[String]): Unit = {
    require(args.length == 1, "usage: ConvNetExample <output folder>")
    val dir = new File(args(0))
    dir.mkdirs()

    val saved = UniGraphBuilder.saveLayerNet(dir.getPath, netName, buildNet())
    val flnNet = FlnNet.fromLayerGraph(UniGraphLoader.loadUniFromFile(saved.getPath))

    flnNet.memInfoPerLayerOut.toList.sortBy(_._1.toString).foreach { case (tid, mem) =>
      println(s"DSP advice: $tid static ${mem.staticSize} B, dynamic ${mem.dynamicSize} B")
    }

    val memoryManager = MemoryManager(TaskConvertNetConfig(netName), flnNet, allocate(flnNet), 64 * 1024, 1024)
    memoryManager.validateAvailableMemory()
    val model = memoryManager.flnNetworkModel

    val params = new DnnParamsBuilder()
    params.addNetwork(DnnParamsNetConfig(0, netName, "classifier", false), model)
    params.addMemoryReservation(memoryManager)
    new DnnParamsWriter(params.getDnnParams, dir, "").write()
    FlnModelTilingDataExport.exportTilingData(model.flnAllocation, netName, memoryManager.chip.dynamicMemorySize,
      model.tensorTable.map, dir.getPath)
    println(s"wrote ${DnnParamsWriter.outputFileName("")} and TilingData.json to $dir")
  }
}

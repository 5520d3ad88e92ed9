/*
 * Tests memory layout on a small fln net. A hand-written allocation goes through MemoryManager,
 * and the tests check the chip memory regions, the tensor table addresses, the tiling JSON and the
 * available-memory check. Every test gets a fresh net and manager through manager(), so no state
 * passes between tests. The expected numbers follow from three inputs: 100 B reserved, 76 B of
 * static consts and the 164 B allocation.
 */
package altair.dnn.common.allocation

import allocation.AllocationEntry
import altair.dnn.common.allocation.memorymodel.MemoryManager
import altair.dnn.common.loader.MutableTensor
import altair.dnn.common.model.{FlnNetworkModel, QtypeScala}
import altair.dnn.common.model.layers._
import altair.dnn.common.model.net._
import altair.dnn.common.serialization.builder.FlnModelTilingDataExport
import altair.dnn.common.tensor.{ShapeScala, Tensor, TensorOutInfo}
import altair.graph.lib.graph.Graph
import com.google.gson.{JsonObject, JsonParser}
import conversion.TaskConvertNetConfig
import execution_model.{AxisConvention, RuntimeTensorTableEntryLike, TensorTableEntry}
import helpers.Cfg2d
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import uni.model.model.uni.layer.DataFormat
import uni_extensions.common.FeSerializationInfo

import java.nio.file.{Files, Path}
import scala.jdk.CollectionConverters._

class MemoryTest {

  /**
   * JUnit fills this with a new temporary folder for each test; exportsTilingData writes
   * TilingData.json there.
   */
  @TempDir var dir: Path = _

  /**
   * One qtype shared by every tensor in the net, so all of them have the same element width.
   */
  private val q = QtypeScala.fromSignedBoolean(true, IndexedSeq(4f), -1, 8)

  /**
   * in(3x3x2) -> fln "cr" = [conv 3x3 -> 4 channels (has scratch), relu] -> relu2 -> out, with consts w and b.
   * DSP advice: in 32 B (18 padded), w 72 B and b 4 B static, relu and relu2 36 B, scratch conv:1 18 B.
   */
  private def net(): FlnNet = {
    val in = new Placeholder("in", new MutableTensor(), AxisConvention.HWC, 0, ShapeScala(3, 3, 2), FeSerializationInfo.empty,
      outTensorInfo = IndexedSeq(TensorOutInfo(q)))
    val w = Const("w", Tensor(Array.fill(72)(0.5f), ShapeScala(3, 3, 2, 4), q), TensorOutInfo(q), None)
    val b = Const("b", Tensor(Array.fill(4)(0.5f), ShapeScala(4), q), TensorOutInfo(q), None)
    val conv = Conv2D("conv", 1, Cfg2d(3, 3, 1, 1, 1, 1, 1, 1), DataFormat.HWC, Conv2D.inputFiltersExpectedSemantics,
      IndexedSeq(in.outTensorDesc, w.outTensorDesc, b.outTensorDesc), IndexedSeq(TensorOutInfo(q)))
    val relu = new Relu("relu", IndexedSeq(conv.outTensorDesc), IndexedSeq(TensorOutInfo(q)))
    val relu2 = new Relu("relu2", IndexedSeq(relu.outTensorDesc), IndexedSeq(TensorOutInfo(q)))
    val out = new Output("out", 0, IndexedSeq(relu2.outTensorDesc))
    // conv and relu share the fln cr. Every other layer gets its own singleton fln, so the fln
    // graph has six nodes, matching the six-entry schedule asserted later.
    val cr = Fln(Graph(List(LayerEdge(conv, 0, relu, 0))), "cr")
    val flns: Map[Layer, Fln] = Map(conv -> cr, relu -> cr) ++ List(in, w, b, relu2, out).map(l => l -> SingletonFln(l, l.id))
    val edges = List(LayerEdge(in, 0, conv, 0), LayerEdge(w, 0, conv, 1), LayerEdge(b, 0, conv, 2),
      LayerEdge(relu, 0, relu2, 0), LayerEdge(relu2, 0, out, 0))
    // Layer edges are lifted to fln edges through the flns map. The conv-to-relu edge lies inside
    // cr, so it is not listed among these edges.
    FlnNet("n", Graph(edges.map(e => FlnEdge.fromLayer(flns, e.layerSourceOut, e.layerTargetIn))), AxisConvention.HWC, "n", Map())
  }

  /** The caller's allocation, net-relative: in 0, relu 32, scratch 96, relu2 128; 164 B in all. */
  private def allocation(flnNet: FlnNet) = Allocation(
    SimpleFlnSchedule(flnNet.flnGraph.topoSort().map(_.t), flnNet.flnGraph),
    List(("in", 0, 32), ("relu", 32, 36), ("conv:1", 96, 18), ("relu2", 128, 36)).map { case (t, a, s) => t -> AllocationEntry(t, a, s) },
    AllocationInfo(164, 0, 0))

  /**
   * allMemory is the chip's total memory and 100 the reserved size, which the chip places before
   * static memory.
   */
  private def manager(name: String, allMemory: Int) = {
    val flnNet = net()
    MemoryManager(TaskConvertNetConfig(name), flnNet, allocation(flnNet), allMemory, 100)
  }

  /**
   * Runtime entries report their dynamic address and size, all others their static ones, so each
   * table entry reduces to one comparable tuple.
   */
  private def row(e: TensorTableEntry) = e match {
    case r: RuntimeTensorTableEntryLike => (e.id.toString, e.getClass.getSimpleName, r.dynamicMemoryAddress, r.dynamicMemorySize)
    case _ => (e.id.toString, e.getClass.getSimpleName, e.staticMemoryAddress, e.staticMemorySize)
  }

  @Test def laysOutChipMemoryAndTensorTable(): Unit = {
    val mm = manager("n", 1024)
    val alloc = mm.flnAllocation
    // Tensor ids come out sorted by name. The scratch conv:1 shows up only in the list that
    // includes scratches.
    assertEquals(List("b", "in", "relu", "relu2", "w"), alloc.getAllLayerOutToTensorIds.map(_._2.toString))
    assertEquals(List("b", "conv:1", "in", "relu", "relu2", "w"), alloc.getAllLayerOutToTensorIdsWithDN.map(_._2._1))
    // Each layer input maps to the tensor it reads. relu's own input is not listed, since conv
    // feeds it inside the fln cr.
    assertEquals(List("conv:bias" -> "b", "conv:input" -> "in", "relu2:a" -> "relu", "out:in0" -> "relu2", "conv:weights" -> "w"),
      alloc.getAllLayerInToTensorIds.map { case (i, t) => i.fid -> t.toString })
    // Static memory holds only the consts: w 72 B plus b 4 B.
    assertEquals(76, MemoryManager.getNetworkStaticMemorySize(mm.net))

    // [reserved 100 | static 76 | runtime from 192, the next multiple of 32]
    val chip = mm.chip
    // Worked: static starts after the 100 reserved bytes. 100 + 76 = 176 rounds up to 192 for the
    // runtime area, dynamic size is 1024 - 192 = 832, and required memory is 192 + 164 = 356.
    assertEquals((100, 76, 192, 164, 832, 356),
      (chip.staticMemoryOffset, chip.staticMemorySize, chip.networkRuntimeOffset, chip.networkAllocationSize,
        chip.dynamicMemorySize, chip.requiredMemory))
    mm.validateAvailableMemory()

    val model = mm.flnNetworkModel
    val info = model.allocInfo()
    // coefficientsStartAddress equals the static offset and runtimeStartAddress the runtime
    // offset, so the model's addresses are chip-absolute.
    assertEquals((164, 192, 100, 76), (info.memory, info.runtimeStartAddress, info.coefficientsStartAddress, info.coefficientsSize))
    // internal first; then by id: consts packed from 100, runtime tensors at allocation + 192
    assertEquals(List(
      ("conv", "InternalTensorTableEntry", -1, 0),
      ("b", "ConstTensorTableEntry", 100, 4),
      ("conv:1", "RuntimeTensorTableEntry", 288, 18),
      ("in", "PlaceholderTensorTableEntry", 192, 32),
      ("relu", "RuntimeTensorTableEntry", 224, 36),
      ("relu2", "OutputTensorTableEntry", 320, 36),
      ("w", "ConstTensorTableEntry", 104, 72)), model.tensorTable.entries.map(row))
    // Only b and w count as const entries, in id order.
    assertEquals(List("b", "w"), model.constEntries().asScala.map(_.id.toString).toList)

    val net = JsonParser.parseString(mm.tilingData()).getAsJsonObject.getAsJsonArray("networksTilingData").get(0).getAsJsonObject
    assertEquals((832, 164), (net.get("dynamicMemorySize").getAsInt, net.get("dynamicMemoryUsed").getAsInt))
    val schedule = net.getAsJsonArray("schedule").asScala.map(_.getAsJsonObject).toList
    // The schedule follows the topological order, with cr standing in for conv and relu.
    assertEquals(List("in", "w", "b", "cr", "relu2", "out"), schedule.map(_.get("id").getAsString))
    // The single output dynamic size 36 is 3 x 3 x 4 one-byte elements, and the inputs list the
    // three flns that feed conv.
    assertEquals("""{"id":"cr","inputs":["in: 0","w: 0","b: 0"],"outputShapes":[[3,3,4]],"outputDynamicSizes":[36],""" +
      """"outputStaticSizes":[0],"isTileable":true,"insideLayerIds":["conv","relu"],"isConst":false,"kind":"C2D_R"}""",
      schedule(3).toString)
    // The const w has no dynamic memory, so its schedule entry reports 0.
    assertEquals("[0]", schedule(1).getAsJsonArray("outputDynamicSizes").toString)
  }

  /**
   * 356 is exactly chip.requiredMemory, so that size passes while one byte less throws with the
   * requirement in the message.
   */
  @Test def tooLittleMemoryFails(): Unit = {
    manager("n", 356).validateAvailableMemory()
    val e = assertThrows(classOf[RuntimeException], () => manager("n", 355).validateAvailableMemory())
    assertTrue(e.getMessage.contains("required 356"), e.getMessage)
  }

  @Test def exportsTilingData(): Unit = {
    val mm = manager("n", 1024)
    val model = mm.flnNetworkModel
    // The file written to disk must match the JSON that mm.tilingData() returns.
    FlnModelTilingDataExport.exportTilingData(model.flnAllocation, "n", mm.chip.dynamicMemorySize, model.tensorTable.map, dir.toString)
    assertEquals(mm.tilingData(), Files.readString(dir.resolve("TilingData.json")))

    // A second model named m with ordinal 3. Both report the 500 passed to this export rather than
    // their own 832.
    val models: List[(FlnNetworkModel, Short)] = List(model -> 0.toShort, manager("m", 1024).flnNetworkModel -> 3.toShort)
    val nets = JsonParser.parseString(FlnModelTilingDataExport.exportTilingData(models, 500)).getAsJsonObject
      .getAsJsonArray("networksTilingData").asScala.map(_.getAsJsonObject).toList
    assertEquals(List(("n", 0, 500), ("m", 3, 500)),
      nets.map(n => (n.get("name").getAsString, n.get("ordinal").getAsInt, n.get("dynamicMemorySize").getAsInt)))
    // The second network's schedule has the same six flns as the first.
    assertEquals(6, nets(1).getAsJsonArray("schedule").size)
  }
}

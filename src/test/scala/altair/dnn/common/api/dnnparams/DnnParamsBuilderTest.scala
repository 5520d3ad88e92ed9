/*
 * Runs a three-layer net (placeholder, relu, output) through FlnNet, a hand-written allocation and
 * MemoryManager, then through DnnParamsBuilder and DnnParamsWriter. The written XML is first
 * validated against the schema written beside it, then read back through DOM and checked attribute
 * by attribute. The checks cover the network header, the input and output tensors with their
 * dimensions, and the L2 memory summary.
 */
package altair.dnn.common.api.dnnparams

import allocation.AllocationEntry
import altair.dnn.common.allocation.memorymodel.MemoryManager
import altair.dnn.common.allocation.{Allocation, AllocationInfo, SimpleFlnSchedule}
import altair.dnn.common.loader.MutableTensor
import altair.dnn.common.model.QtypeScala
import altair.dnn.common.model.layers.{Output, Placeholder, Relu}
import altair.dnn.common.model.net.{FlnNet, LayerEdge, LayerNet}
import altair.dnn.common.tensor.{ShapeScala, TensorOutInfo}
import altair.graph.lib.graph.Graph
import conversion.{DnnParamsNetConfig, TaskConvertNetConfig}
import execution_model.AxisConvention
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import org.w3c.dom.Element
import uni_extensions.common.FeSerializationInfo
import uni_extensions.common.FeSerializationInfo.AxisInfo

import java.nio.file.Path
import javax.xml.XMLConstants
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.stream.StreamSource
import javax.xml.validation.SchemaFactory
import scala.jdk.CollectionConverters._

class DnnParamsBuilderTest {

  @TempDir var dir: Path = _

  @Test def writesInputsOutputsAndMemory(): Unit = {
    // in (3x3x2, signed, ml 4; H serialized second with post pad 2, C the SIMD axis) -> relu (unsigned, ml 2) -> out
    val signed = QtypeScala.fromSignedBoolean(true, IndexedSeq(4f), -1, 8)
    val unsigned = QtypeScala.fromSignedBoolean(false, IndexedSeq(2f), -1, 8)
    val si = new FeSerializationInfo(List(new AxisInfo(1, 0, 0), new AxisInfo(0, 0, 2), new AxisInfo(2, 0, 0)).asJava, 2)
    val in = new Placeholder("in", new MutableTensor(), AxisConvention.HWC, 0, ShapeScala(3, 3, 2), si,
      outTensorInfo = IndexedSeq(TensorOutInfo(signed)))
    val relu = new Relu("relu", IndexedSeq(in.outTensorDesc), IndexedSeq(TensorOutInfo(unsigned)))
    val out = new Output("out", 0, IndexedSeq(relu.outTensorDesc))
    val flnNet = FlnNet.fromLayerGraph(LayerNet("n",
      Graph(List(LayerEdge(in, 0, relu, 0), LayerEdge(relu, 0, out, 0))), AxisConvention.HWC, "n", Map()))
    // the caller's allocation: in (18 B, advised 32) at 0, relu (18 B) at 32
    val allocation = Allocation(SimpleFlnSchedule(flnNet.flnGraph.topoSort().map(_.t), flnNet.flnGraph),
      List("in" -> AllocationEntry("in", 0, 32), "relu" -> AllocationEntry("relu", 32, 18)), AllocationInfo(50, 0, 0))
    // no static memory, so the runtime area starts at the reserved 64
    val mm = MemoryManager(TaskConvertNetConfig("n"), flnNet, allocation, 2048, 64)

    val builder = new DnnParamsBuilder()
    // The XML network's name, ordinal and type come from this config.
    builder.addNetwork(DnnParamsNetConfig(0, "n", "detector", true), mm.flnNetworkModel)
    // Adds the l2memory summary, taken from the manager's chip layout.
    builder.addMemoryReservation(mm)
    // An empty suffix gives dnnParams.xml and dnnParams.xsd.
    new DnnParamsWriter(builder.getDnnParams, dir.toFile, "").write()

    val xml = dir.resolve("dnnParams.xml").toFile
    SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(dir.resolve("dnnParams.xsd").toFile)
      .newValidator().validate(new StreamSource(xml))
    val doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml)
    // First element with that tag; each tag checked here occurs once in this document.
    def element(tag: String) = doc.getElementsByTagName(tag).item(0).asInstanceOf[Element]
    def attrs(e: Element, names: String*) = names.map(e.getAttribute).toList
    // Each dimension becomes size/serializationOrder/padding, in document order.
    def dims(e: Element) = {
      val ds = e.getElementsByTagName("dimension")
      (0 until ds.getLength).map(i => attrs(ds.item(i).asInstanceOf[Element], "size", "serializationOrder", "padding").mkString("/")).toList
    }
    val tensorAttrs = List("name", "l2Offset", "bitsPerElement", "scale", "format", "numOfDimensions")

    assertEquals(List("n", "0", "detector"), attrs(element("network"), "name", "ordinal", "type"))
    val input = element("inputTensor")
    // l2Offset 64 is where runtime memory starts, so the input allocated at 0 lands there.
    assertEquals(List("in", "64", "8", "0.03125", "signed", "3", "1"), attrs(input, tensorAttrs :+ "persistency": _*))
    // the SIMD axis is padded to 32 bytes: 2 elements of 1 byte get 30
    assertEquals(List("3/1/0", "3/0/2", "2/2/30"), dims(input))
    val output = element("outputTensor")
    // relu was allocated at 32, so its absolute offset is 64 + 32 = 96. Persistency is checked
    // only on the input.
    assertEquals(List("relu", "96", "8", "0.0078125", "unsigned", "3"), attrs(output, tensorAttrs: _*))
    // Unlike the input, the output's dimensions keep orders 0, 1, 2 with no padding.
    assertEquals(List("3/0/0", "3/1/0", "2/2/0"), dims(output))
    // Worked: total 2048 comes from the manager, coefficients are 0 with no consts, 64 is
    // reserved, and 50 is the allocation's runtime size (relu ends at 32 + 18).
    assertEquals(List("2048", "0", "64", "50"),
      attrs(element("l2memory"), "totalSize", "coefficientsSize", "reservedMemorySize", "networksRuntimeSize"))
  }
}

/*
 * Tests the DNN API in three steps: reading a multi-network conversion input XML, its error cases,
 * and writing a params XML. The written XML must validate against the schema written beside it.
 * The tests share only the JUnit temp folder, where write() puts each input file.
 */
package altair.dnn.common.api

import altair.dnn.common.api.dnnconvinput.{DnnConvInputReader, MemoryOptimizer}
import altair.dnn.common.api.dnnparams._
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

import java.io.File
import java.nio.file.{Files, Path}
import javax.xml.XMLConstants
import javax.xml.transform.stream.StreamSource
import javax.xml.validation.SchemaFactory
import scala.jdk.CollectionConverters._

class DnnApiTest {

  @TempDir var dir: Path = _

  /**
   * Writes the text into the temp folder and returns the file for the reader.
   */
  private def write(name: String, text: String): File =
    Files.writeString(dir.resolve(name), text).toFile

  /**
   * netA sets the optional attributes and elements while netB sets almost none, so explicit values
   * and defaults are checked side by side.
   */
  private val config =
    """<dnnConvInput>
      |  <networks>
      |    <network path="a.um.pb" name="netA" ordinal="0" type="detector" input_persistency="true" memory-optimizer="thorough">
      |      <placeholders>
      |        <placeholder name="in0">
      |          <serInfo simdAxis="2">
      |            <dimensions>
      |              <dimension serializationOrder="0" prePadding="1" postPadding="2"/>
      |              <dimension serializationOrder="1"/>
      |            </dimensions>
      |          </serInfo>
      |        </placeholder>
      |      </placeholders>
      |      <tiling tilestart="conv1" tileend="relu1" tileaxis="1" tilecount="4"/>
      |    </network>
      |    <network path="b.um.pb" name="netB" ordinal="1">
      |      <placeholders><placeholder name="in1"><serInfo><dimensions/></serInfo></placeholder></placeholders>
      |      <tiling/>
      |    </network>
      |  </networks>
      |  <reserved_memory>4096</reserved_memory>
      |</dnnConvInput>""".stripMargin

  @Test def readsMultiNetworkConfig(): Unit = {
    val reader = new DnnConvInputReader(write("in.xml", config))
    val nets = reader.getNetworks.asScala
    assertEquals(List("netA", "netB"), nets.map(_.getName).toList)
    assertEquals(4096, reader.getReservedMemory)
    val a = nets.head
    // The attribute value thorough maps to the THOROUGH enum constant.
    assertEquals(MemoryOptimizer.THOROUGH, a.getMemoryOptimizer)
    assertTrue(a.isInputPersistency)
    assertEquals(4, a.getTiling.getTilecount)
    val serInfo = a.getPlaceholders.getPlaceholder.get(0).getSerInfo
    assertEquals(2, serInfo.getSimdAxis)
    val dims = serInfo.getDimensions.getDimension.asScala
    // The second dimension gives no prePadding, so it reads as 0.
    assertEquals(List(1, 0), dims.map(_.getPrePadding).toList)
    assertEquals(1.toShort, nets(1).getOrdinal)
    // netB omits input_persistency, so it reads as false.
    assertFalse(nets(1).isInputPersistency)
  }

  /**
   * A missing file fails with IllegalArgumentException. Text that is not well-formed XML fails
   * with a RuntimeException whose message starts with Cannot parse.
   */
  @Test def configErrors(): Unit = {
    assertThrows(classOf[IllegalArgumentException], () => new DnnConvInputReader(new File(dir.toFile, "none.xml")))
    val e = assertThrows(classOf[RuntimeException], () => new DnnConvInputReader(write("bad.xml", "<dnnConvInput><networks>")))
    assertTrue(e.getMessage.startsWith("Cannot parse"), e.getMessage)
  }

  /**
   * Builds small params by hand: one network with a single 1-D input tensor, an empty output list
   * and an L2 total size.
   */
  @Test def writesParamsWithSchema(): Unit = {
    val dim = new Dimension()
    dim.setSize(16)
    dim.setSerializationOrder(0.toShort)
    val dims = new Dimensions()
    dims.getDimension.add(dim)
    val in = new InputTensorInfo()
    in.setName("in0")
    in.setL2Offset(1024)
    in.setBitsPerElement(8.toShort)
    in.setScale(0.5f)
    in.setFormat(TensorFormatType.SIGNED)
    in.setNumOfDimensions(1.toShort)
    in.setDimensions(dims)
    val net = new Network()
    net.setName("netA")
    net.setOrdinal(0.toShort)
    net.setInputTensors(new InputTensors())
    net.getInputTensors.getInputTensor.add(in)
    net.setOutputTensors(new OutputTensors())
    val params = new DnnParams()
    params.setNetworks(new Networks())
    params.getNetworks.getNetwork.add(net)
    val l2 = new L2Memory()
    l2.setTotalSize(65536L)
    params.setL2Memory(l2)

    // The suffix _a goes into both written names, dnnParams_a.xml and dnnParams_a.xsd.
    new DnnParamsWriter(params, dir.toFile, "_a").write()
    val xml = dir.resolve("dnnParams_a.xml")
    val xsd = dir.resolve("dnnParams_a.xsd")
    // The validator throws when the XML breaks the schema, which fails the test.
    SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(xsd.toFile)
      .newValidator().validate(new StreamSource(xml.toFile))
    val text = Files.readString(xml)
    assertTrue(text.contains("l2Offset=\"1024\"") && text.contains("totalSize=\"65536\""), text)
    // Writing to a string gives the same document as the file, apart from surrounding whitespace.
    assertEquals(text.trim, DnnParamsWriter.writeToString(params).trim)
  }
}

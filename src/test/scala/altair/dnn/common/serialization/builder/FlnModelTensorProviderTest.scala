/*
 * Writes tensor files under a net directory and checks that the provider finds them by name, reads
 * them with a requested shape, and handles an empty file.
 */
package altair.dnn.common.serialization.builder

import altair.dnn.common.tensor.ShapeScala
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

import java.nio.file.{Files, Path}
import java.nio.{ByteBuffer, ByteOrder}

class FlnModelTensorProviderTest {

  @TempDir var dir: Path = _

  private def writeTensor(name: String, values: Double*): Unit = {
    // Each value takes eight bytes as a little-endian double; with no values the buffer and the
    // written file are empty, which the empty-data test needs.
    val b = ByteBuffer.allocate(values.size * 8).order(ByteOrder.LITTLE_ENDIAN)
    values.foreach(b.putDouble)
    Files.createDirectories(dir.resolve("net"))
    // The file name comes from the provider's own mapping, so "conv/w:0" lands in conv_w_0.data
    // where the reader looks.
    Files.write(dir.resolve("net").resolve(FlnModelTensorProvider.getFileNameForTensor(name)), b.array())
  }

  @Test def readsNetTensorFilesByShape(): Unit = {
    assertEquals("conv_w_0.data", FlnModelTensorProvider.getFileNameForTensor("conv/w:0"))
    assertEquals("a_b_q.data", FlnModelTensorProvider.getFileNameForTensor("a,b", "q"))
    writeTensor("conv/w:0", 0.5, -1, 2, 4)
    val p = FlnModelTensorProvider(dir.toString, "net")
    assertTrue(p.exists("conv/w:0"))
    assertFalse(p.exists("conv/b:0"))
    val t = p.get("conv/w:0", ShapeScala(2, 2)).get
    assertEquals(ShapeScala(2, 2), t.shape)
    // Doubles are stored but the tensor holds floats; these values are exact in both.
    assertArrayEquals(Array(0.5f, -1f, 2f, 4f), t.data)
  }

  @Test def emptyDataGivesNoneAndGetWithoutShapeThrows(): Unit = {
    writeTensor("empty")
    val p = FlnModelTensorProvider(dir.toString, "net")
    assertTrue(p.exists("empty"))
    assertEquals(None, p.get("empty", ShapeScala(1)))
    assertThrows(classOf[UnsupportedOperationException], () => p.get("empty"))
  }
}

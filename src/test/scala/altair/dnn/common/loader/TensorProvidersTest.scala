/*
 * Writes a map.json and raw tensor files into a temporary directory and reads them back through
 * UniTensorsProvider. Float files are expected as little-endian float32 and byte files as one
 * signed byte per element. Names that are absent from the map, or whose file is missing, must give
 * None, false or the caller's default.
 */
package altair.dnn.common.loader

import altair.dnn.common.tensor.{ShapeScala, Tensor}
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

import java.nio.file.{Files, Path}
import java.nio.{ByteBuffer, ByteOrder}

class TensorProvidersTest {

  @TempDir var dir: Path = _

  /**
   * Packs each float into 4 little-endian bytes, so w.bin holds 16 bytes for its 2x2 shape.
   */
  private def floatsLE(values: Float*): Array[Byte] = {
    val b = ByteBuffer.allocate(values.size * 4).order(ByteOrder.LITTLE_ENDIAN)
    values.foreach(b.putFloat)
    b.array()
  }

  private def session(): UniTensorsProvider = {
    Files.writeString(dir.resolve("map.json"),
      """[{"name": "w", "shape": [2, 2], "file": "w.bin"},
        | {"name": "b", "shape": [2, 3], "file": "b.bin"},
        | {"name": "gone", "shape": [1], "file": "gone.bin"}]""".stripMargin)
    Files.write(dir.resolve("w.bin"), floatsLE(1.5f, -2f, 0.25f, 3f))
    // No gone.bin is ever written, although map.json lists it; missingNameOrFileGivesNone relies
    // on that.
    Files.write(dir.resolve("b.bin"), Array[Byte](1, -2, 127, -128, 0, 5))
    UniTensorsProvider(dir.resolve("model.pb").toFile, dir.toFile)
  }

  @Test def readsFloatAndByteDataByMapJson(): Unit = {
    val p = session()
    val w = p.get("w").get
    assertEquals(ShapeScala(2, 2), w.shape)
    assertArrayEquals(Array(1.5f, -2f, 0.25f, 3f), w.data)
    // 6 bytes for 6 elements: one signed byte per element
    assertArrayEquals(Array(1f, -2f, 127f, -128f, 0f, 5f), p.get("b").get.data)
    assertTrue(p.exists("w"))
    // For a known name, the deferred tensor carries the same data as get; for an unknown name, the
    // given default (here null) comes back.
    val deferred = p.getDeferredByShapeOrElse("w", ShapeScala(2, 2), null)
    assertArrayEquals(w.data, deferred.tensor.data)
    val fallback = Tensor(Array(9f), ShapeScala(1))
    // assertSame checks that the fallback object itself is returned when the name is absent.
    assertSame(fallback, p.getOrElse("none", fallback))
    assertArrayEquals(w.data, p.getOrElse("w", fallback).data)
  }

  @Test def missingNameOrFileGivesNone(): Unit = {
    val p = session()
    assertEquals(None, p.get("none"))
    assertFalse(p.exists("none"))
    assertEquals(None, p.get("gone"))
    assertFalse(p.exists("gone"))
    assertNull(p.getDeferredByShapeOrElse("none", ShapeScala(1), null))
  }
}

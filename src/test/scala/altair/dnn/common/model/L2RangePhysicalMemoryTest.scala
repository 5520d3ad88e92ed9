/*
 * Exercises L2RangePhysicalMemory over 100 units. Allocating a range evicts every entry that
 * overlaps it. get finds only an exact (offset, size) match. exists also checks the tensor id. A
 * range that runs past the end is rejected.
 */
package altair.dnn.common.model

import altair.dnn.common.loader.PlainTensor
import altair.dnn.common.tensor.{ShapeScala, Tensor}
import execution_model.TensorId
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class L2RangePhysicalMemoryTest {

  private def holder(v: Float) = PlainTensor(Tensor(Array(v), ShapeScala(1)))
  private def id(tag: String) = new TensorId(tag, 0)

  @Test def allocateEvictsOverlapsAndGetFindsExactRanges(): Unit = {
    val mem = new L2RangePhysicalMemory(0, 100)
    val (a, b, c) = (holder(1), holder(2), holder(3))
    mem.allocate(0, 16, a, id("a"))
    mem.allocate(16, 16, b, id("b")) // adjacent: no overlap
    assertEquals(Some(a), mem.get(0, 16))
    assertEquals(Some(b), mem.get(16, 16))
    assertEquals(None, mem.get(0, 8))
    // The range [8, 24) overlaps both [0, 16) and [16, 32), so a and b are evicted and only c
    // stays.
    mem.allocate(8, 16, c, id("c")) // overlaps both
    assertEquals(None, mem.get(0, 16))
    assertEquals(None, mem.get(16, 16))
    assertEquals(Some(c), mem.get(8, 16))
    assertTrue(mem.exists(MemoryEntry(8, 16, id("c"))))
    assertFalse(mem.exists(MemoryEntry(8, 16, id("a"))))
    // a's old range is gone after the eviction, so even its own entry is no longer found.
    assertFalse(mem.exists(MemoryEntry(0, 16, a, id("a"))))

    val (d, e) = (holder(4), holder(5))
    mem.allocateAll(Map(TensorAllocationEntry(id("d"), 40, 8) -> d, TensorAllocationEntry(id("e"), 92, 8) -> e))
    assertEquals(List(Some(c), Some(d), Some(e)), List(mem.get(8, 16), mem.get(40, 8), mem.get(92, 8)))
  }

  @Test def allocatingPastTheEndFails(): Unit = {
    val mem = new L2RangePhysicalMemory(0, 100)
    // 96 + 8 = 104 exceeds the size of 100.
    assertThrows(classOf[IllegalArgumentException], () => mem.allocate(96, 8, holder(1), id("x")))
  }
}

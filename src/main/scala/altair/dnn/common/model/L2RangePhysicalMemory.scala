/*
 * Models an L2 memory region as tensors stored at address ranges, where storing a tensor evicts
 * every stored tensor whose range overlaps it. Ranges are half-open (start inclusive, end
 * exclusive), and entries are found only by their exact (start, size) pair. Each allocation also
 * prepends a descriptor of its range and tensor id to a private history.
 */
package altair.dnn.common.model
import altair.dnn.common.loader.{PlainTensor, TensorHolder}
import altair.dnn.common.tensor.Tensor
import execution_model.TensorId
import uni_extensions.logging.LoggingKt.Logger

import scala.collection.mutable

object L2RangePhysicalMemory {
  val debugPrints: Boolean = false;

  /**
   * Overlap test for half-open ranges: (0,4) and (4,2) give 0 <= 5 but 4 <= 3 fails, so ranges
   * that only touch do not intersect.
   */
  def rangesIntersect(range1: MemRange, range2: MemRange): Boolean = {
    range1.start <= range2.end - 1 && range2.start <= range1.end - 1
  }
}

object MemoryEntry {
  def apply(addr: Int, size: Int, id: TensorId): MemoryEntry = {
    MemoryEntry(MemRange(addr, size), empty, id)
  }

  def apply(addr: Int, size: Int, tensor: TensorHolder, id: TensorId): MemoryEntry = {
    MemoryEntry(MemRange(addr, size), tensor, id)
  }
  val empty: PlainTensor = new PlainTensor(Tensor.empty())
}
case class MemRange(start: Int, size: Int) {
  /**
   * Returns MemRange(-1, 0) when the ranges are disjoint; (0,8) with (4,8) gives end min(8,12) = 8
   * and start 4, so MemRange(4, 4).
   */
  def intersection(range: MemRange): MemRange = {
    if(L2RangePhysicalMemory.rangesIntersect(this, range)) {
      val end = Math.min(this.end, range.end);
      val start = Math.max(this.start, range.start);
      MemRange(start, end - start)
    } else {
      MemRange(-1, 0)
    }
  }

  def isSame(_start: Int, _size: Int): Boolean = {
    _start == start && _size == size
  }

  def end: Int = start + size

}

case class MemoryEntry(range: MemRange, tensor: TensorHolder, id: TensorId) {
  def addr: Int = range.start

  def size: Int = range.size

}

object MemEntryDescriptor {
  def apply(me: MemoryEntry): MemEntryDescriptor = {
    MemEntryDescriptor(me.range, me.id)
  }
}

case class MemEntryDescriptor(range: MemRange, tensorId: TensorId) {
  override def toString: String = {
    s"$tensorId (${range.start}..${range.end})"
  }
}
case class TensorAllocationEntry(tensorId: TensorId, addr: Int, size: Int);
class L2RangePhysicalMemory(val memStart: Int, val memEnd: Int) {

  /**
   * Keyed by (start, size), so a lookup succeeds only for the exact range a tensor was stored
   * with.
   */
  private var memory: mutable.Map[(Int, Int), MemoryEntry] = mutable.Map.empty

  def allocateAll(toAdd: Map[TensorAllocationEntry, TensorHolder]): Unit = {
    toAdd.foreach(it => {
      val t = it._2
      val alloc = it._1
      allocate(alloc.addr, alloc.size, t, alloc.tensorId)
    })
  }

  private var allocations : List[MemEntryDescriptor] = List.empty

  def get(addr: Int, size: Int): Option[TensorHolder] = {
    if (memory.contains((addr, size))) {
      return Some(memory((addr, size)).tensor)
    }
    None
  }

  def allocate(e: MemoryEntry): Unit = {
    allocate(e.addr, e.size, e.tensor, e.id)
  }

  /**
   * Throws IllegalArgumentException when the range ends past memEnd; otherwise it stores the
   * entry, replacing any entry with the same key.
   */
  def allocate(startAddress: Int, size: Int, tensor: TensorHolder, id: TensorId): Unit = {
    // can we allocate a tensor, remove all tensors which intersect.
    require(startAddress + size <= memEnd,
      s"Allocating $id exceeds L2 range, starting from $startAddress, size: $size, end: ${startAddress + size}, mem limit: $memEnd")

    val newMemEntry = MemoryEntry(MemRange(startAddress, size), tensor, id)
    // Overlapping keys are gathered first and removed in the next loop, so the map is not changed
    // while collect walks it.
    val intersected = memory.collect {
      case (k, v) if (L2RangePhysicalMemory.rangesIntersect(v.range, newMemEntry.range)) => k -> v
    }

    for (el <- intersected) {
      if(L2RangePhysicalMemory.debugPrints) {
        Logger.debug(s"------------------ Dealocating $id ${el._1._1}, ${el._1._2}")
      }
      memory.remove(el._1)
    }
    memory += ((startAddress, size) -> newMemEntry)
    val descriptor: MemEntryDescriptor = MemEntryDescriptor(newMemEntry)
    // Prepending keeps the history newest first, and descriptors of evicted entries stay in it.
    allocations = descriptor :: allocations

    if(L2RangePhysicalMemory.debugPrints) {
      Logger.debug(s"Allocating successful: $id @ $startAddress, $size")
    }

  }

  /**
   * True only when that exact range holds a tensor with the same id, so a range whose entry was
   * replaced by another tensor does not match.
   */
  def exists(e: MemoryEntry): Boolean = {
    memory.contains((e.addr, e.size)) && memory((e.addr, e.size)).id == e.id
  }

}

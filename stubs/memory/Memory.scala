// Stand-in for the outside chip-memory package: the chip memory layout, the memory model and placeholder alignment.
// Plain rules used here: chip memory is [reserved | static coefficients | network runtime area], laid out from
// address 0, the runtime area starting at the next multiple of 32; placeholders are aligned to 32 bytes (address
// and size rounded up to a multiple of 32).
package memory

import execution_model.{ConstTensorTableEntry, MathUtils}
import uni.model.model.uni.layer.Shape
import uni_extensions.common.allocation.NetAllocationInfo

/** All sizes are bytes, all offsets are chip addresses. */
class ChipMemory(requiredDynamicMemory: Int, networkStaticSize: Int, allMemory: Int, reservedMemoryCfg: Int) {
  val totalMemory: Int = allMemory
  val reservedMemory: Int = reservedMemoryCfg
  val staticMemoryOffset: Int = reservedMemory
  val staticMemorySize: Int = networkStaticSize
  val networkRuntimeOffset: Int = MathUtils.ceil(staticMemoryOffset + staticMemorySize, PlaceholderMemUtils.alignment)
  /** The runtime area the network needs. */
  val networkAllocationSize: Int = requiredDynamicMemory
  /** The runtime area available to the network: what is left after the reserved and static areas. */
  val dynamicMemorySize: Int = totalMemory - networkRuntimeOffset
  val requiredMemory: Int = networkRuntimeOffset + networkAllocationSize
}

object ChipMemory {
  def validateAvailableMemory(total: Int, required: Int): Unit =
    if (required > total)
      throw new RuntimeException(s"insufficient chip memory: required $required bytes, total $total bytes")
}

trait MemoryModel {
  def constEntries(): java.util.List[ConstTensorTableEntry]
  def allocInfo(): NetAllocationInfo
}

object PlaceholderMemUtils {
  val alignment = 32

  def padDynamicSize(size: Int): Int = MathUtils.ceil(size, alignment)

  /** Gives (aligned address, padded size) for a placeholder allocated at addr with size bytes. */
  def alignPlaceholder(shape: Shape, addr: Int, size: Int): kotlin.Pair[Integer, Integer] =
    new kotlin.Pair(Integer.valueOf(MathUtils.ceil(addr, alignment)), Integer.valueOf(padDynamicSize(size)))
}

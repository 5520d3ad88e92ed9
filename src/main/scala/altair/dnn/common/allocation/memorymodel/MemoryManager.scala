/*
 * Places an already computed FLN allocation into the chip's memory layout. A ChipMemory is sized
 * from the allocation's dynamic memory need, the network's summed static size, the total memory
 * and the reserved memory. The network model is then rebuilt with output addresses shifted into
 * the chip's runtime region. After construction, available memory can be validated and tiling data
 * exported as JSON.
 */
package altair.dnn.common.allocation.memorymodel

import allocation.AllocationEntry
import altair.dnn.common.allocation.{Allocation, AllocationInfo}
import altair.dnn.common.model.FlnNetworkModel
import altair.dnn.common.model.layers.Scratch
import altair.dnn.common.model.net.{FlnNet, FlnNetDspAdvisor, TensorTable}
import altair.dnn.common.serialization.builder.FlnModelTilingDataExport
import conversion.TaskConvertNetConfig
import execution_model.NetInfo
import memory.ChipMemory
import uni_extensions.logging.LoggingKt.Logger

case class MemoryManager(cfg: TaskConvertNetConfig,
                         net: FlnNet,
                         flnAllocation: Allocation,
                         allMemory: Int,
                         reservedMemoryCfg: Int
                        ) {

  val chip: ChipMemory = new ChipMemory(
    flnAllocation.allocInfo.memory,
    MemoryManager.getNetworkStaticMemorySize(net),
    allMemory,
    reservedMemoryCfg)

  /**
   * Must stay after chip, because vals initialize in declaration order and buildFlnModel reads
   * chip.
   */
  val flnNetworkModel: FlnNetworkModel = buildFlnModel(cfg.netName)

  def validateAvailableMemory(): Unit = {
    ChipMemory.validateAvailableMemory(chip.totalMemory, chip.requiredMemory)
  }

  def tilingData(): String = {

    // Exports the unshifted flnAllocation together with the shifted model's tensor table, as a
    // single entry with id 0.
    FlnModelTilingDataExport.toJsonString(
      List(
        FlnModelTilingDataExport.createJson(
          net.name,
          0.toShort,
          flnAllocation,
          chip.dynamicMemorySize,
          flnNetworkModel.tensorTable.map
        )
      ))
  }

  /**
   * Builds the [[FlnNetworkModel]] with allocations shifted to the chip's memory layout.
   */
  private def buildFlnModel(netName: String): FlnNetworkModel = {

    // In order to build the adjusted TensorTable we first need to adjust the allocations
    // which requires adjustments for the allocation info
    val adjustedOutputAllocationMap = flnAllocation.outputAllocations.map { case (l, ae) =>
      // Only the address moves: with a runtime offset of 4096, an entry at 256 becomes 4352 and
      // keeps its tensor id and size.
      l -> new AllocationEntry(ae.tensorId, ae.addr + chip.networkRuntimeOffset, ae.size)
    }

    // The memory need and both bounds are copied unchanged, while the start addresses and
    // coefficient size come from the chip.
    val adjustedAllocInfo = AllocationInfo(
      flnAllocation.allocInfo.memory,
      flnAllocation.allocInfo.lowerFlnBound,
      flnAllocation.allocInfo.lowerCutBound,
      chip.networkRuntimeOffset,
      chip.staticMemoryOffset,
      chip.staticMemorySize
    )

    val adjustedFlnAllocation = Allocation(
      flnSchedule = flnAllocation.flnSchedule,
      outputAllocations = adjustedOutputAllocationMap,
      allocInfo = adjustedAllocInfo
    )

    val tensorTable = TensorTable(adjustedFlnAllocation, chip.staticMemoryOffset, net)

    Logger.debug(tensorTable.debug)

    FlnNetworkModel(
      new NetInfo(netName, net.axisConvention, net.networkId),
      adjustedFlnAllocation,
      tensorTable,
      new FlnNetDspAdvisor(net).dspInfoDiagnostics
    )

  }

}

object MemoryManager {

  def getNetworkStaticMemorySize(flnNet: FlnNet): Int = {
    // Adds up per-layer static size over every layer of every FLN node, plus scratch static memory
    // looked up by the scratch tensor id string; an empty graph yields 0.
    flnNet.flnGraph.nodesVals().foldLeft(0) { (flnTotal, fln) =>
      flnTotal + fln.nodesByOrder.foldLeft(0) { (res, layer) =>
        res + flnNet.calcStaticSize(layer) +
          (if (layer.hasScratch)
            flnNet.scratchStaticMemSize(Scratch.scratchTensorId(layer).toString)
          else 0)
      }
    }
  }

}

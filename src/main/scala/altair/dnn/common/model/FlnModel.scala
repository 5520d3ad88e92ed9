/*
 * Bundles one network's info, allocation, tensor table and DSP diagnostics into a MemoryModel, and
 * groups several of these for multi-network use. The Java-list factory turns its input into an
 * immutable Scala list.
 */
package altair.dnn.common.model

import altair.dnn.common.allocation.Allocation
import altair.dnn.common.model.net.TensorTable
import dsp.DspInfoDiagnostics
import execution_model.{ConstTensorTableEntry, NetInfo}
import memory.MemoryModel
import uni_extensions.common.allocation.NetAllocationInfo

import java.util
import scala.jdk.CollectionConverters._

case object FlnMultiNetworkModel {
  def apply(flnNetworkExecModels: java.util.List[FlnNetworkModel]) =
    new FlnMultiNetworkModel(flnNetworkExecModels.asScala.toList)
}

case class FlnMultiNetworkModel(flnNetworkExecModels: List[FlnNetworkModel])

case class FlnNetworkModel(netInfo: NetInfo,
                           flnAllocation: Allocation,
                           tensorTable: TensorTable,
                           dspInfoDiagnostics: DspInfoDiagnostics)
    extends MemoryModel {

  def copyWith(correctedAllocInfo: NetAllocationInfo, correctedTable: TensorTable): FlnNetworkModel =
    // Only allocInfo inside the allocation is replaced. netInfo and the diagnostics carry over
    // unchanged, and the whole tensor table is swapped for the corrected one.
    copy(netInfo, flnAllocation.copy(allocInfo = correctedAllocInfo), correctedTable, dspInfoDiagnostics)

  /**
   * Keeps only the constant entries, in table order, and returns them as a Java list.
   */
  override def constEntries(): util.List[ConstTensorTableEntry] = tensorTable.entries.collect {
    case ctte: ConstTensorTableEntry => ctte
  }.asJava

  override def allocInfo(): NetAllocationInfo = flnAllocation.allocInfo
}

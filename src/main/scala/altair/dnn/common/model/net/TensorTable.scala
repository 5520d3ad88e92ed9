/*
 * Builds and holds the table of tensor entries that records where each tensor sits in static and
 * dynamic memory. The companion apply first adds an internal entry for the source output of every
 * schedule edge. It then adds one entry per tensor returned by the allocation, laying out static
 * sizes back to back from staticOffset and taking dynamic address and size from the allocation's
 * map. The resulting TensorTable indexes entries by id, can shift every address through
 * adjustAddresses, and renders a text summary with size totals.
 */
package altair.dnn.common.model.net

import altair.dnn.common.allocation.{Allocation, TensorIdHelper}
import altair.dnn.common.model.layers._
import altair.dnn.common.tensor.SerializationInfoScala
import execution_model._
import memory.PlaceholderMemUtils
import uni_extensions.common.FeSerializationInfo

import java.{util => ju}
import scala.collection.mutable.ListBuffer
import scala.jdk.CollectionConverters._

case class TensorTable(entries: List[TensorTableEntry]) {
  def asJava: ju.List[TensorTableEntry] = entries.asJava
  /**
   * Keyed by entry id; if two entries share an id, toMap keeps the later one, so lookups see only
   * the last entry added for that id.
   */
  val map = entries.map(e => e.id -> e).toMap
  /**
   * Converts the string to an id before lookup; Map.apply throws NoSuchElementException when no
   * entry has that id.
   */
  def mapFromString(id: String): TensorTableEntry = map(TensorIdHelper(id))

  /**
   * All tensor table entries have have addresses relative to an entire pool (static or runtime)
   * This adjusts the base addresses for static and runtime tamps
   * Updates both static an runtime addresses in entries
   */
  def adjustAddresses(staticMemoryShiftDown: Int, runtimeMemoryShiftDown: Int): TensorTable = {
    // Each entry computes its own shifted addresses, and a new TensorTable is built from the
    // results so that its id map is rebuilt too.
    val correctedEntries: List[TensorTableEntry] = entries.map {
      _.adjust(staticMemoryShiftDown, runtimeMemoryShiftDown)
    }
    TensorTable(correctedEntries)
  }

  def debug() : String = {
    val builder = new StringBuilder
    builder.append(s"\n Tensor Table Entries\n")
    var totalStatic = 0
    // Only placeholder, output and runtime entries add to the dynamic total, because internal and
    // const entries have no dynamic size.
    var totalRuntime = 0
    entries.foreach { entry =>
      val str : String = entry match {
        case internal: InternalTensorTableEntry =>
          s"Internal id=${internal.id}, static address = ${internal.staticMemoryAddress}, static size = ${internal.staticMemorySize}"
        case const: ConstTensorTableEntry =>
          s"Const id=${const.id}, static address = ${const.staticMemoryAddress}, static size = ${const.staticMemorySize}"
        case placeholder: PlaceholderTensorTableEntry =>
          totalRuntime += placeholder.dynamicMemorySize
          s"Placeholder id=${placeholder.id}, dynamic address = ${placeholder.dynamicMemoryAddress}, dynamic size = ${placeholder.dynamicMemorySize}, static address = ${placeholder.staticMemoryAddress}, static size = ${placeholder.staticMemorySize}"
        case output: OutputTensorTableEntry =>
          totalRuntime += output.dynamicMemorySize
          s"Output id=${output.id}, dynamic address = ${output.dynamicMemoryAddress}, dynamic size = ${output.dynamicMemorySize}, static address = ${output.staticMemoryAddress}, static size = ${output.staticMemorySize}"
        case runtime: RuntimeTensorTableEntry =>
          totalRuntime += runtime.dynamicMemorySize
          s"Runtime id=${runtime.id}, dynamic address = ${runtime.dynamicMemoryAddress}, dynamic size = ${runtime.dynamicMemorySize}, static address = ${runtime.staticMemoryAddress}, static size = ${runtime.staticMemorySize}"
      }
        // The static total counts every entry, including internal and const ones.
        totalStatic += entry.staticMemorySize
        builder.append(str)
        builder.append("\n")
      }
    builder.append(s"Total static size = ${totalStatic}  \n")
    builder.append(s"Total dynamic size (without allocation) = ${totalRuntime} \n")
    builder.toString()
  }
}

case object TensorTable {
  /**
   * Builds initial TensorTable from an initial Allocation
   * Tensor table is correct, except for memory address shift down
   */
  def apply(flnAllocation: Allocation,
            staticOffset: Int,
            flnNet: FlnNet): TensorTable = {
    val tensorEntryList: ListBuffer[TensorTableEntry] = new ListBuffer[TensorTableEntry]()
    // Running cursor for static placement, which advances by each allocated tensor's static size
    // in iteration order.
    var nextStaticAddress: Int = staticOffset

    // Add all of the internal layer outputs first and create the tensor table entries for them
    // Need tensor description for the in-memory description
    val inputIds = flnAllocation.flnSchedule.getInputTensors.map(_._2.toString)
    val outputIds = flnAllocation.flnSchedule.getOutputTensors.map(_._2.toString)
    flnAllocation.flnSchedule.schedule.foreach { fln =>
      // One internal entry is added per edge, so a layer output feeding several edges is added
      // several times, and the id map later keeps the last of them.
      val internalLayerOuts = fln.edges.map(edge => edge.layerSourceOut.actual)
      internalLayerOuts.foreach { layerOut =>
        tensorEntryList +=
          new InternalTensorTableEntry(
            TensorIdHelper(layerOut),
            layerOut.tensorDesc.toUni,
            flnNet.flnToDataFormatMap(fln))
      }
    }

    // Now add all the non-internal outputs (i.e. Consts, Placeholders, Runtime, and Output)
    // Various other descriptors needed in each case
    flnAllocation.getAllLayerOutToTensorIdsWithDN.map { case (layerOutOpt, (tensorId, layer)) =>
      // A tensor with no layer output is treated as scratch. Its size comes from the scratch table
      // by tensor id, and it gets a default descriptor.
      val isScratch = !layerOutOpt.isInstanceOf[Some[_]]

      val serializationInfo = if (isScratch) {
        // Scratch tensors get a single axis of zeros with Some(0) as serialization info.
        SerializationInfoScala(
          IndexedSeq(new FeSerializationInfo.AxisInfo(0, 0, 0)), Some(0))
      } else {
        flnNet.serializationInfo(layerOutOpt.get)
      }

      val staticMemorySize = if (isScratch) {
        flnNet.scratchStaticMemSize(tensorId)
      } else {
        flnNet.staticMemSize(layerOutOpt.get)
      }

      // Example: with staticOffset 100 and sizes 16 then 8, the first tensor gets address 100 and
      // the cursor moves to 116. The second gets 116 and the cursor moves to 124.
      nextStaticAddress = nextStaticAddress + staticMemorySize
      val staticMemoryAddress = nextStaticAddress - staticMemorySize // Shift to base 0

      // Const tensors get only static memory. Every other kind looks up its dynamic slot by the
      // tensor id's string form, and that lookup throws if the allocation has no such id.
      val tensorTableEntry = layer match {
        case c: Const =>
          val const = layerOutOpt.get
          new ConstTensorTableEntry(
            TensorIdHelper(tensorId),
            const.tensorDesc.toUni,
            serializationInfo,
            staticMemoryAddress,
            staticMemorySize,
            flnNet.layerToDataFormatMap(const.layer))
        case _ =>
          val alloc = flnAllocation.outputAllocationWithActualIdsMap(tensorId.toString)
          val dynamicMemoryAddress = alloc.addr
          val dynamicMemorySize = alloc.size
          layer match {
            case _: Placeholder =>
              val placeholder = layerOutOpt.get

              // Align the placeholder's dynamic address and size to its shape
              val fixed = PlaceholderMemUtils.alignPlaceholder(
                placeholder.tensorDesc.shape.asShape, dynamicMemoryAddress, dynamicMemorySize)
              val alignedDynamicMemoryAddress: Integer = fixed.getFirst
              val fixedPlaceholderMemorySize: Integer = fixed.getSecond
              new PlaceholderTensorTableEntry(
                TensorIdHelper(tensorId),
                placeholder.tensorDesc.toUni,
                serializationInfo,
                alignedDynamicMemoryAddress,
                fixedPlaceholderMemorySize,
                staticMemoryAddress,
                staticMemorySize,
                flnNet.netDataFormat)
            case _ =>
              // A tensor is an output only if it has a layer and its id appears among the
              // schedule's output tensor ids. This test comes before the scratch check, so it uses
              // layerOutOpt.get directly.
              if (layer != null && outputIds.contains(tensorId))
                new OutputTensorTableEntry(
                  TensorIdHelper(tensorId),
                  layerOutOpt.get.tensorDesc.toUni,
                  serializationInfo,
                  dynamicMemoryAddress,
                  dynamicMemorySize,
                  staticMemoryAddress,
                  staticMemorySize,
                  flnNet.netDataFormat)
              // non-scratch
              else if (!isScratch) {
                // A non-scratch, non-output tensor keeps its real descriptor and takes its data
                // format from its producing layer.
                val runtime = layerOutOpt.get
                new RuntimeTensorTableEntry(
                  TensorIdHelper(tensorId),
                  runtime.tensorDesc.toUni,
                  serializationInfo,
                  dynamicMemoryAddress,
                  dynamicMemorySize,
                  staticMemoryAddress,
                  staticMemorySize,
                  flnNet.layerToDataFormatMap(layer))
              // scratch
              } else {
                // Scratch tensors have no layer output, so a default descriptor stands in for one
                // while still using the allocator's dynamic slot.
                new RuntimeTensorTableEntry(
                  TensorIdHelper(tensorId),
                  ScratchHandler.defaultScratchTensorDesc,
                  serializationInfo,
                  dynamicMemoryAddress,
                  dynamicMemorySize,
                  staticMemoryAddress,
                  staticMemorySize,
                  flnNet.layerToDataFormatMap(layer))
              }
          }
      }
      tensorEntryList += tensorTableEntry
    }
    // Entry order is all internal entries first, then the allocated tensors in the order the
    // allocation returns them.
    TensorTable(tensorEntryList.toList)
  }
}

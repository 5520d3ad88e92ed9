/*
 * Assembles a DnnParams object describing networks and their L2 memory budget. Networks and
 * L2Memory are attached in the constructor, so every later addNetwork or addMemoryReservation call
 * mutates the object that getDnnParams returns. Each network's schedule tensors are looked up in
 * the tensor table and converted by the companion, which derives scale, format and per-axis
 * padding.
 */
package altair.dnn.common.api.dnnparams

import altair.dnn.common.allocation.memorymodel.MemoryManager
import altair.dnn.common.api.dnn_params.DnnParamsUtils.l2Offset
import altair.dnn.common.model.FlnNetworkModel
import altair.dnn.common.model.QtypeScala._
import conversion.DnnParamsNetConfig
import execution_model._
import sdsplogger.{ErrorCode, SdspFailException}

import scala.jdk.CollectionConverters._
import altair.dnn.common.model.math.ShapesMath.ShapesOps
import execution_model.MathUtils.ceil

class DnnParamsBuilder {
  private val dnnParams: DnnParams = new DnnParams()
  val networks: Networks = new Networks()
  private val memory: L2Memory = new L2Memory()
  // Set networks
  dnnParams.setNetworks(networks)
  // Attached once here, so later additions to networks and memory show up in dnnParams without
  // being set again.
  dnnParams.setL2Memory(memory)

  /**
   * Appends one Network per call, and nothing checks for a repeated ordinal or name.
   */
  def addNetwork(dnnParamsNetConfig: DnnParamsNetConfig, flnModel: FlnNetworkModel): Unit = {
    val network: Network = new Network()
    network.setOrdinal(dnnParamsNetConfig.ordinal)
    network.setName(dnnParamsNetConfig.networkName)
    network.setType(dnnParamsNetConfig.networkType)
    val inputTensors = new InputTensors()
    for ((placeholder, tensorId) <- flnModel.flnAllocation.flnSchedule.getInputTensors) {
      // A scheduled tensor id missing from the tensor table aborts the whole network with a
      // RuntimeException.
      val tensorTableEntry: TensorTableEntry = flnModel.tensorTable.entries.find(_.id == tensorId)
        .getOrElse(throw new RuntimeException(s"Tensor Table: tensor $tensorId is missing"))

      val inputTensor: InputTensorInfo = DnnParamsBuilder.copyTensorToInput(tensorTableEntry, dnnParamsNetConfig.inputPersistency)
      // The ordinal comes from the placeholder, narrowed to Short, and the name is the tensor id's
      // string form.
      inputTensor.setOrdinal(placeholder.ordinal.toShort)
      inputTensor.setName(tensorId.toString)
      inputTensor.setL2Offset(l2Offset(tensorTableEntry))
      inputTensors.getInputTensor.add(inputTensor)
    }

    network.setInputTensors(inputTensors)
    val outputTensors = new OutputTensors
    for ((output, tensorId) <- flnModel.flnAllocation.flnSchedule.getOutputTensors) {
      val tensorTableEntry = flnModel.tensorTable.map(tensorId)
      val outputTensor = DnnParamsBuilder.copyTensorToOutput(tensorTableEntry)
      outputTensor.setOrdinal(output.ordinal.toShort)
      outputTensor.setName(tensorId.toString)
      outputTensors.getOutputTensor.add(outputTensor)
    }
    network.setOutputTensors(outputTensors)
    networks.getNetwork.add(network)
  }

  /**
   * Copies the chip's figures, widened to Long, into the shared L2Memory; a later call of either
   * overload overwrites all four values.
   */
  def addMemoryReservation(memoryManager: MemoryManager): Unit = {
    memory.setCoefficientsSize(memoryManager.chip.staticMemorySize.toLong)
    memory.setNetworksRuntimeSize(memoryManager.chip.networkAllocationSize.toLong)
    memory.setReservedMemorySize(memoryManager.chip.reservedMemory.toLong)
    memory.setTotalSize(memoryManager.chip.totalMemory.toLong)
  }

  def addMemoryReservation(coefficientSize: Int, networksRuntimeSize: Int, reservedMemorySize: Int, totalSize: Int): Unit = {
    memory.setCoefficientsSize(coefficientSize.toLong)
    memory.setNetworksRuntimeSize(networksRuntimeSize.toLong)
    memory.setReservedMemorySize(reservedMemorySize.toLong)
    memory.setTotalSize(totalSize.toLong)
  }

  def getDnnParams: DnnParams = dnnParams
}

object DnnParamsBuilder {
  /**
   * Fills the same offset, bit width, scale, format and dimensions as copyTensorToInput, but sets
   * no persistency flag.
   */
  def copyTensorToOutput(tensorTableEntry: TensorTableEntry) = {
    val outputTensor = new TensorInfo()
    outputTensor.setL2Offset(l2Offset(tensorTableEntry))
    val qtype = tensorTableEntry.dtype
    outputTensor.setBitsPerElement(qtype.nbits.toShort)
    // A quantization type whose scml list has any size other than one fails here with
    // IllegalArgumentException.
    require(scml(qtype).size == 1, s"Dnn param builder: output tensor ${tensorTableEntry.id}. " +
      s"Expected ml of size 1, got size ${scml(qtype).size}")
    val ml: Float = scml(qtype).head
    // Signed types spend one bit on sign, so the divisor is 2^(nbits-1): ml 1.0 at 8 bits gives
    // 1/128 = 0.0078125 when signed and 1/256 when unsigned.
    val scale: Float = if (qtype.isSigned) (ml / math.pow(2, qtype.nbits - 1)).toFloat
    else (ml / math.pow(2, qtype.nbits)).toFloat
    // Shift is always 0, so the range is carried by scale alone.
    outputTensor.setShift(0)
    outputTensor.setScale(scale)
    val format: TensorFormatType = if (qtype.isSigned) TensorFormatType.SIGNED else TensorFormatType.UNSIGNED
    outputTensor.setFormat(format)
    outputTensor.setNumOfDimensions(tensorTableEntry.shape.getRank.toShort)
    outputTensor.setDimensions(buildDimensions(tensorTableEntry))
    outputTensor
  }

  def copyTensorToInput(tensorTableEntry: TensorTableEntry, inputPersistency: Boolean): InputTensorInfo = {
    val inputTensor = new InputTensorInfo()
    inputTensor.setL2Offset(l2Offset(tensorTableEntry))
    val qtype = tensorTableEntry.dtype
    inputTensor.setBitsPerElement(qtype.nbits.toShort)
    require(scml(qtype).size == 1, s"Dnn param builder: input tensor ${tensorTableEntry.id}. " +
      s"Expected ml of size 1, got size ${scml(qtype).size}")
    val ml: Float = scml(qtype).head
    val scale: Float = if (qtype.isSigned) (ml / math.pow(2, qtype.nbits - 1)).toFloat
    else (ml / math.pow(2, qtype.nbits)).toFloat
    inputTensor.setShift(0)
    inputTensor.setScale(scale)
    val format = if (qtype.isSigned) TensorFormatType.SIGNED else TensorFormatType.UNSIGNED
    inputTensor.setFormat(format)
    inputTensor.setPersistency(if (inputPersistency) 1.toShort else 0.toShort)
    inputTensor.setNumOfDimensions(tensorTableEntry.shape.getRank.toShort)
    inputTensor.setDimensions(buildDimensions(tensorTableEntry))
    inputTensor
  }

  /**
   * Widths outside this set raise SdspFailException before calcPadding divides by nbits / 8.
   */
  private val allowedNBits = Set(8, 16, 32)

  private def buildDimensions(tensorTableEntry: TensorTableEntry): Dimensions = {
    val dimensions = new Dimensions()
    (tensorTableEntry.shape.asScala zip tensorTableEntry.serializationInfo.axisInfo.asScala).zipWithIndex.foreach { case ((dimSize, axisInfo), index) =>
      val dimension = new Dimension()
      dimension.setSize(dimSize)
      // padding
      val padding = tensorTableEntry.serializationInfo.simdAxis match {
        // applying padding on simd axis
        case x if x != null && x == index =>
          val nbits = tensorTableEntry.dtype.nbits
          if (!allowedNBits.contains(nbits)) {
            throw new SdspFailException(ErrorCode.GeneralError, s"Illegal value $nbits for nbits at ${tensorTableEntry.id} - " +
              s"must be one of ${allowedNBits.mkString(", ")}", null)
          }
          calcPadding(dimSize, nbits)
        case _ => axisInfo.postPad.toShort
      }
      dimension.setPadding(padding)
      dimension.setOrdinal(index.toShort)
      // Serialization order comes from axisInfo and may differ from the ordinal, which follows
      // shape order.
      dimension.setSerializationOrder(axisInfo.order.toShort)
      dimensions.getDimension.add(dimension)
    }
    dimensions
  }

  /**
   * Counts the padding elements needed to reach the 32-byte alignment the comment below names: 10
   * elements at 16 bits are 20 bytes, rounded up to 32 that leaves 12 bytes, or 6 elements.
   */
  private def calcPadding(dimSize: Int, nbits: Int): Short = {
    val bytesPerElement: Int = nbits / 8
    // bytes needed to pad the dimension up to a 32 byte alignment
    val paddingBytes = ceil(dimSize * bytesPerElement, 32) - dimSize * bytesPerElement
    // divide by the byte per element to get the padding
    (paddingBytes / bytesPerElement).toShort
  }
}

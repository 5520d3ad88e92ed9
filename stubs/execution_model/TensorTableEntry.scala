// Stand-in for the outside execution model: the entries of a network's tensor table.
// Addresses are Ints; adjust(staticShift, runtimeShift) adds the shifts to the static and the dynamic
// address. Internal entries have no memory of their own: static address -1, static size 0.
package execution_model

import uni.model.model.uni.layer.{DataFormat, Shape, TensorDesc}
import uni_extensions.common.{FeSerializationInfo, Xtype}

trait TensorTableEntry {
  def id: TensorId
  def tensorDesc: TensorDesc
  def serializationInfo: FeSerializationInfo
  def staticMemoryAddress: Int
  def staticMemorySize: Int
  def dataFormat: DataFormat

  lazy val shape: Shape = tensorDesc.getShape
  lazy val dtype: Xtype = new Xtype(tensorDesc.getQtype)

  def adjust(staticShift: Int, runtimeShift: Int): TensorTableEntry
}

/** An entry that also lives in the network's runtime (dynamic) memory. */
trait RuntimeTensorTableEntryLike extends TensorTableEntry {
  def dynamicMemoryAddress: Int
  def dynamicMemorySize: Int
}

case class InternalTensorTableEntry(id: TensorId, tensorDesc: TensorDesc, dataFormat: DataFormat)
    extends TensorTableEntry {
  val serializationInfo: FeSerializationInfo = FeSerializationInfo.empty
  val staticMemoryAddress: Int = -1
  val staticMemorySize: Int = 0

  def adjust(staticShift: Int, runtimeShift: Int): TensorTableEntry = this
}

case class ConstTensorTableEntry(id: TensorId,
                                 tensorDesc: TensorDesc,
                                 serializationInfo: FeSerializationInfo,
                                 staticMemoryAddress: Int,
                                 staticMemorySize: Int,
                                 dataFormat: DataFormat)
    extends TensorTableEntry {
  def adjust(staticShift: Int, runtimeShift: Int): TensorTableEntry =
    copy(staticMemoryAddress = staticMemoryAddress + staticShift)
}

case class PlaceholderTensorTableEntry(id: TensorId,
                                       tensorDesc: TensorDesc,
                                       serializationInfo: FeSerializationInfo,
                                       dynamicMemoryAddress: Int,
                                       dynamicMemorySize: Int,
                                       staticMemoryAddress: Int,
                                       staticMemorySize: Int,
                                       dataFormat: DataFormat)
    extends RuntimeTensorTableEntryLike {
  def adjust(staticShift: Int, runtimeShift: Int): TensorTableEntry =
    copy(dynamicMemoryAddress = dynamicMemoryAddress + runtimeShift,
         staticMemoryAddress = staticMemoryAddress + staticShift)
}

case class OutputTensorTableEntry(id: TensorId,
                                  tensorDesc: TensorDesc,
                                  serializationInfo: FeSerializationInfo,
                                  dynamicMemoryAddress: Int,
                                  dynamicMemorySize: Int,
                                  staticMemoryAddress: Int,
                                  staticMemorySize: Int,
                                  dataFormat: DataFormat)
    extends RuntimeTensorTableEntryLike {
  def adjust(staticShift: Int, runtimeShift: Int): TensorTableEntry =
    copy(dynamicMemoryAddress = dynamicMemoryAddress + runtimeShift,
         staticMemoryAddress = staticMemoryAddress + staticShift)
}

case class RuntimeTensorTableEntry(id: TensorId,
                                   tensorDesc: TensorDesc,
                                   serializationInfo: FeSerializationInfo,
                                   dynamicMemoryAddress: Int,
                                   dynamicMemorySize: Int,
                                   staticMemoryAddress: Int,
                                   staticMemorySize: Int,
                                   dataFormat: DataFormat)
    extends RuntimeTensorTableEntryLike {
  def adjust(staticShift: Int, runtimeShift: Int): TensorTableEntry =
    copy(dynamicMemoryAddress = dynamicMemoryAddress + runtimeShift,
         staticMemoryAddress = staticMemoryAddress + staticShift)
}

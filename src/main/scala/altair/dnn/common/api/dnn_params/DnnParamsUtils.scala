/*
 * Gives a tensor table entry's L2 offset: the dynamic memory address of a placeholder or output
 * entry, while any other kind throws a RuntimeException naming its class and id.
 */
package altair.dnn.common.api.dnn_params

import execution_model.{OutputTensorTableEntry, PlaceholderTensorTableEntry, TensorTableEntry}

case object DnnParamsUtils {
  def l2Offset(tensorTableEntry: TensorTableEntry): Int = {
    tensorTableEntry match {
      case x: PlaceholderTensorTableEntry => x.dynamicMemoryAddress
      case y: OutputTensorTableEntry => y.dynamicMemoryAddress
      case _ => throw new RuntimeException(s"Placeholder/Output tensor not found, but rather of ${tensorTableEntry.getClass.getSimpleName} type in ${tensorTableEntry.id}")
    }
  }
}

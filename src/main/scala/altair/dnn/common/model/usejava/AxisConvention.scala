/*
 * Maps the axis-convention code from the DNN graph database to execution_model.AxisConvention: 0
 * is HWC, 1 is CHW, and any other code throws.
 */
package altair.dnn.common.model.usejava

object AxisConvention {
  def apply(fromDnnGraphDb: Int): execution_model.AxisConvention = {
    fromDnnGraphDb match {
      case 0 => execution_model.AxisConvention.HWC
      case 1 => execution_model.AxisConvention.CHW
      case _ => throw new RuntimeException(s"illegal dnn axis convension code: $fromDnnGraphDb")
    }
  }
}

/*
 * Layout for tensors without a convention: its axis indices match HwcLayout, but it exports the
 * protobuf NoTensorLayout.
 */
package altair.dnn.common.model.layers

import altair.fln.model.pb.TensorTablePB._

case object NoLayout extends FeLayout {
  override val name: String = "NoLayout"
  // Default to HWC assumption
  override val chAxis: Int = 2
  override val hAxis: Int = 0
  override val wAxis: Int = 1

  override def toPbTensorLayout: TensorLayout = TensorLayout.NoTensorLayout
}

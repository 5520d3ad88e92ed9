/*
 * Channel-last layout object, with height at axis 0, width at 1 and channel at 2, exported as the
 * protobuf HWC layout.
 */
package altair.dnn.common.model.layers

import altair.fln.model.pb.TensorTablePB._

case object HwcLayout extends FeLayout {
  override val chAxis: Int = 2
  override val hAxis: Int = 0
  override val wAxis: Int = 1
  override val name: String = "HwcLayout"
  override def toPbTensorLayout: TensorLayout = TensorLayout.HwcTensorLayout
}

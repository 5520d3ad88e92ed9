/*
 * Fixed description of the channel-first layout, with channel at axis 0, height at 1 and width at
 * 2, exported as the protobuf CHW layout.
 */
package altair.dnn.common.model.layers

import altair.fln.model.pb.TensorTablePB._

case object ChwLayout extends FeLayout {
  override val name: String = "ChwLayout"
  override val chAxis: Int = 0
  override val hAxis: Int = 1
  override val wAxis: Int = 2

  override def toPbTensorLayout: TensorLayout = TensorLayout.ChwTensorLayout
}

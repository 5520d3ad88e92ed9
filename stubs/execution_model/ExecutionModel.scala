// Stand-in for the outside execution model: network info, scratch naming and alignment math.
// Plain rules used here: a scratch tensor is named "Scratch_of_<source id>" and is one axis of 128
// elements with no quantization.
package execution_model

import uni.model.model.uni.layer.{ShapeKt, TensorDesc}
import uni_extensions.common.Xtype

case class NetInfo(name: String, axisConvention: AxisConvention, networkId: String)

object ScratchHandler {
  def scratchNamer(srcId: String): String = s"Scratch_of_$srcId"

  val defaultScratchTensorDesc: TensorDesc =
    new TensorDesc(ShapeKt.shapeOf(java.util.List.of(Integer.valueOf(128)), true), Xtype.noQtype.uniDtype)
}

object MathUtils {
  /** The smallest multiple of m that is >= x (align x up to m). */
  def ceil(x: Int, m: Int): Int = Math.floorDiv(x + m - 1, m) * m
}

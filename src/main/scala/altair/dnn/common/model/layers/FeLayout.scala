/*
 * Common interface for tensor layouts, giving where channel, height and width sit and how each
 * layout is named and exported. The companion maps an execution-model axis convention or a stored
 * name string to a layout object. It also builds semantics lists from protobuf strings and adds
 * index lookups on semantics.
 */
package altair.dnn.common.model.layers

import altair.fln.model.pb.TensorTablePB._
import com.google.protobuf.ProtocolStringList
import execution_model.AxisConvention
import uni_extensions.common.FeSemantic.Semantics
import uni_extensions.common._

import scala.jdk.CollectionConverters._

trait FeLayout {
  // Axes indexes to which each dimension is refer (H,W,C => H:0, W:1, C:2)
  def chAxis: Int
  def hAxis: Int
  def wAxis: Int
  def toPbTensorLayout: TensorLayout
  def name: String
}
object FeLayout {
  def fromAxisConvention(axisConvention: AxisConvention): FeLayout = {
    axisConvention match {
      case AxisConvention.HWC          => HwcLayout
      case AxisConvention.CHW          => ChwLayout
      case AxisConvention.NoConvention => NoLayout
    }
  }

  /**
   * A null name is read as NoLayout; any unlisted name falls through the match and throws a
   * MatchError.
   */
  def apply(name: String): FeLayout = {
    name match {
      case "HwcLayout" => HwcLayout
      case null        => NoLayout
      case "NoLayout"  => NoLayout
      case "ChwLayout" => ChwLayout
    }
  }

  def fromFlnModel(semantics: ProtocolStringList): Semantics = {
    // Each protobuf string is resolved with FeSemantic.byName, keeping list order.
    new Semantics(semantics.asScala.map(FeSemantic.byName).asJava)
  }

  implicit class SemanticsOps(s: FeSemantic.Semantics) {
    def apply(index: Int): FeSemantic = { s.getSemantics.get(index) }

    /**
     * Each helper gives the position of one semantic tag within the list through indexOf.
     */
    def outChIdx(): Int = s.indexOf(FeSemantic.OUT_CHANNELS)
    def khIdx(): Int = s.indexOf(FeSemantic.KERNEL_H)
    def kwIdx(): Int = s.indexOf(FeSemantic.KERNEL_W)
    def inChIdx(): Int = s.indexOf(FeSemantic.IN_CHANNELS)
  }
}

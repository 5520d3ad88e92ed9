/*
 * Converts the two-valued HWC/CHW data format between the uni DataFormat and the protobuf
 * DataFormat and TensorLayout enums, AxisConvention, JLayout and string names. It also deduces
 * layout semantics for a constant tensor from the layer that consumes it. These matches cover only
 * HWC and CHW, so any other value throws a MatchError. DataFormatOps adds per-format axis indices
 * to a format. DataFormatLayer marks the layers that hasDataFormat accepts and getDataFormat
 * reads.
 */
package altair.dnn.common.model.layers
import altair.dnn.common.model.net.LayerEdge
import altair.dnn.convert.memcalc.api.JLayout
import altair.flnLayer.model.pb.graph.DataFormatPB.DataFormat._
import altair.fln.model.pb.TensorTablePB.TensorLayout._
import altair.flnLayer.model.pb.graph.DataFormatPB
import altair.fln.model.pb.TensorTablePB
import uni.model.model.uni.layer.{DataFormat => UniDataFormat}
import uni_extensions.common.ExtendedModelTools._
import execution_model.AxisConvention
import uni_extensions.common.FeSemantic
import uni_extensions.common.FeSemantic._

object DataFormatScala {

  /**
   * Deduces the layout semantics of a constant tensor feeding the target of the given edge.
   * @param targetEdge the layer edge that its semantic deduced
   */
  def getConstLayout(targetEdge: LayerEdge) : FeSemantic.Semantics = {
    // Input index 1 takes the layer's own filter layout for convolutions and the semantics
    // IN_CHANNELS, OUT_CHANNELS for MatMulBias. Any other index gets OUT_CHANNELS alone. Each
    // guarded case must stay above the unguarded case of the same type, or the guard is never
    // reached.
    targetEdge.target.t match {
      case conv: Conv2D if targetEdge.layerTargetIn.index == 1 =>
        conv.filterLayout
      case conv: Conv2D =>
        Semantics.of(FeSemantic.OUT_CHANNELS)

      case conv: Conv2DTranspose if targetEdge.layerTargetIn.index == 1 =>
        conv.filterLayout
      case conv: Conv2DTranspose =>
        Semantics.of(FeSemantic.OUT_CHANNELS)

      case mm: MatMulBias if targetEdge.layerTargetIn.index == 1 =>
        Semantics.of(IN_CHANNELS, OUT_CHANNELS)
      case mm: MatMulBias =>
        Semantics.of(OUT_CHANNELS)

      // Constants feeding any other layer type carry no layout semantics.
      case _ => NoSemantics
    }
  }

  def fromDataFormatPB(dataFormat: DataFormatPB.DataFormat) = {
    dataFormat match {
      case Hwc => UniDataFormat.HWC
      case Chw => UniDataFormat.CHW
    }
  }

  def fromAxisConvention(axisConvention: AxisConvention) = {
    axisConvention match {
      case AxisConvention.HWC => UniDataFormat.HWC
      case AxisConvention.CHW => UniDataFormat.CHW
    }
  }

  def toAxisConvention(dataFormat: UniDataFormat) = {
    dataFormat match {
      case UniDataFormat.HWC => AxisConvention.HWC
      case UniDataFormat.CHW => AxisConvention.CHW
    }
  }

  /**
   * Only these two exact strings are accepted; any other name throws a MatchError.
   */
  def apply(name: String): UniDataFormat = name match {
    case "DataFormat.CHW" => UniDataFormat.CHW
    case "DataFormat.HWC" => UniDataFormat.HWC
  }

  def hasDataFormat(layer: Layer): Boolean = layer match {
    case df: DataFormatLayer => true
    case _ => false
  }

  def getDataFormat(layer: Layer): UniDataFormat = layer match {
      case layer: DataFormatLayer => layer.dataFormat
      case _ => throw new IllegalArgumentException(s"getDataFormat got layer that has no dataFormat $layer")
  }

  def toTensorLayoutPb(dataFormat: UniDataFormat): TensorTablePB.TensorLayout = {
    dataFormat match {
      case UniDataFormat.HWC => HwcTensorLayout
      case UniDataFormat.CHW => ChwTensorLayout
    }
  }

  def fromTensorLayoutPb(tensorLayout: TensorTablePB.TensorLayout) = {
    tensorLayout match {
      case HwcTensorLayout => UniDataFormat.HWC
      case ChwTensorLayout => UniDataFormat.CHW
    }
  }

  implicit class DataFormatOps(df: UniDataFormat) {

    /**
     * HWC gives h=0, w=1, c=2 and any other format is treated as CHW with c=0, h=1, w=2. For
     * example, CHW yields chAxis 0 and wAxis 2.
     */
    def hAxis: Int = if (df == UniDataFormat.HWC) {
      0
    } else {
      1
    }

    def wAxis: Int = if (df == UniDataFormat.HWC) {
      1
    } else {
      2
    }

    def chAxis: Int = if (df == UniDataFormat.HWC) {
      2
    } else {
      0
    }

    def toDataFormatPB: altair.flnLayer.model.pb.graph.DataFormatPB.DataFormat = df

    def toJLayout: JLayout = {
      df match {
        case UniDataFormat.HWC => JLayout.H_W_C
        case UniDataFormat.CHW => JLayout.C_H_W
      }
    }
  }

}

/**
 * Layers that mix this in are the only ones for which hasDataFormat is true and getDataFormat does
 * not throw.
 */
trait DataFormatLayer {
  val dataFormat: uni.model.model.uni.layer.DataFormat
}

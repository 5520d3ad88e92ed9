// Stand-in for the outside package `uni_extensions.common`: conversions between the uni model and the FLN-layer
// protobuf, imported with a wildcard where they are needed.
package uni_extensions.common

import altair.flnLayer.model.pb.graph.DataFormatPB
import uni.model.model.uni.layer.DataFormat

import scala.language.implicitConversions

object ExtendedModelTools {
  implicit def dataFormatToPB(df: DataFormat): DataFormatPB.DataFormat = df match {
    case DataFormat.HWC => DataFormatPB.DataFormat.Hwc
    case DataFormat.CHW => DataFormatPB.DataFormat.Chw
  }
}

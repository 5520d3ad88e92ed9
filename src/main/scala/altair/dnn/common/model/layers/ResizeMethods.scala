/*
 * Maps a resize method between its canonical strings and two enums, one protobuf and one uni.
 * Conversion runs one way to the uni enum and both ways for the protobuf one. Any value outside
 * the two known methods throws DnnMessageException wrapping a ConversionErrorMessage.
 */
package altair.dnn.common.model.layers

import uni.model.model.uni.layer.{
  ResizeMethod => UniResizeMethod
}
import altair.dnn.common.errors.{ConversionErrorMessage, DnnMessageException}
import altair.flnLayer.model.pb.graph.DnnResizePb.{DnnResizeMethod => ResizeMethod}

object ResizeMethods {
  val bilinear = "BILINEAR"
  val nearest = "NEAREST"
  def pbToString(m : ResizeMethod): String = m match {
    case ResizeMethod.BILINEAR => bilinear
    case ResizeMethod.NEAREST => nearest
    // Catches any other protobuf enum value, so only BILINEAR and NEAREST round-trip.
    case _ => throw DnnMessageException(ConversionErrorMessage(
      s"expected resize method: $bilinear or $nearest"))
  }

  def stringToPb(m : String): ResizeMethod = m match {
    // The backticks compare against the constants instead of binding a new variable. Matching is
    // case-sensitive, so "bilinear" throws.
    case `bilinear` => ResizeMethod.BILINEAR
    case `nearest` => ResizeMethod.NEAREST
    case _ => throw DnnMessageException(ConversionErrorMessage(
      s"expected resize method: $bilinear or $nearest"))
  }
  def stringToUni(m : String): UniResizeMethod = m match {
    case `bilinear` => UniResizeMethod.BILINEAR
    case `nearest` => UniResizeMethod.NEAREST
    case _ => throw DnnMessageException(ConversionErrorMessage(
      s"expected resize method: $bilinear or $nearest"))
  }
}

/*
 * Turns an orientation name into one of two marker case classes, XYXY or YXYX, whose toString
 * returns that same name.
 */
package altair.dnn.common.model.layers

trait CoordinateOrientation {
}

object CoordinateOrientation {
  val XYXY_ORIENTATION = "xyxy"
  val YXYX_ORIENTATION = "yxyx"
  val EMPTY = ""

  def apply(orientation: String): CoordinateOrientation = {
    // The upper-case names match as constants, so renaming one to lower case would bind any string
    // instead. EMPTY falls back to YXYX.
    orientation match {
      case XYXY_ORIENTATION=> new XYXY()
      case YXYX_ORIENTATION=> new YXYX()
      case EMPTY=> new YXYX()
      case _ => throw new IllegalArgumentException(s"Unrecognized coordinate orientation: $orientation")
    }
  }
}

case class XYXY() extends CoordinateOrientation {
  override def toString: String = CoordinateOrientation.XYXY_ORIENTATION
}

case class YXYX() extends CoordinateOrientation {
  override def toString: String = CoordinateOrientation.YXYX_ORIENTATION
}

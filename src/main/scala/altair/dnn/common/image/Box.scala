/*
 * Axis-aligned rectangles held as two corners in y-then-x order, used to score overlap. Every
 * extent is taken from the min and max of the corners, so corners may come in either order.
 * iouOverlap divides the area from intersect by union, and clip pins each edge into a window.
 */
package altair.dnn.common.image

import altair.dnn.common.model.layers.{CoordinateOrientation, XYXY, YXYX}

object Box {

  val origin: Box = Box(0.0, 0.0, 0.0, 0.0)

  /**
   * XYXY input is swapped pairwise into y-first order, and any other orientation throws; only the
   * first four entries are read.
   */
  def apply(coordinates: IndexedSeq[Double], coordinateOrientation: CoordinateOrientation = YXYX()): Box = {
    coordinateOrientation match {
      case YXYX() =>
        new Box(coordinates(0), coordinates(1), coordinates(2), coordinates(3))
      case XYXY() =>
        new Box(coordinates(1), coordinates(0), coordinates(3), coordinates(2))
      case _ =>
        throw new IllegalArgumentException(s"Unrecognized coordinate orientation: ${coordinateOrientation}")
    }
  }

  def fromFloats(coordinates: IndexedSeq[Float], coordinateOrientation: CoordinateOrientation = YXYX()): Box = {
    apply(coordinates.map(x => x.toDouble), coordinateOrientation)
  }

  /**
   * A zero-height, zero-width box at a single point.
   */
  def empty(y: Double, x: Double): Box = {
    Box(y, x, y, x)
  }

}

case class Box(y0: Double, x0: Double, y1: Double, x1: Double) {

  /**
   * Taking min and max of both corners keeps h and w non-negative when the corners are reversed.
   */
  lazy val ymin: Double = math.min(this.y0, this.y1)
  lazy val ymax: Double = math.max(this.y0, this.y1)
  lazy val xmin: Double = math.min(this.x0, this.x1)
  lazy val xmax: Double = math.max(this.x0, this.x1)
  lazy val coordinates: Array[Double] = Array(this.y0, this.x0, this.y1, this.x1)
  lazy val xCenter: Double = (x0 + x1) / 2
  lazy val yCenter: Double = (y0 + y1) / 2
  lazy val h: Double = ymax - ymin
  lazy val w: Double = xmax - xmin
  lazy val area: Double = h * w

  /**
   * For (0,0,2,2) and (1,1,3,3), the overlap area is 1 and the union is 7, giving 1/7; two
   * zero-area boxes give 0/0, which is NaN.
   */
  def iouOverlap(b: Box): Double = {
    intersect(b).area / union(b)
  }

  def intersect(b: Box): Box = {
    val xiMin = math.max(xmin, b.xmin)
    val xiMax = math.min(xmax, b.xmax)
    val yiMin = math.max(ymin, b.ymin)
    val yiMax = math.min(ymax, b.ymax)
    // Boxes that only touch count as disjoint, so the zero-area origin is returned.
    if (xiMin >= xiMax || yiMin >= yiMax) {
      Box.origin
    }
    else{
      Box(yiMin, xiMin, yiMax, xiMax)
    }
  }

  def union(b: Box): Double = {
    area + b.area - intersect(b).area
  }

  /**
   * The result is ordered min-first even when this box's corners were reversed.
   */
  def clip(clipWindow: Box): Box = {
    Box(
      clipValue(ymin, clipWindow.ymin, clipWindow.ymax),
      clipValue(xmin, clipWindow.xmin, clipWindow.xmax),
      clipValue(ymax, clipWindow.ymin, clipWindow.ymax),
      clipValue(xmax, clipWindow.xmin, clipWindow.xmax)
    )
  }

  def clipValue(x:Double, min: Double, max: Double): Double ={
    if (x >= max ) {
      max
    }
    else if(x <= min) {
      min
    }
    else{
      x
    }
  }


}

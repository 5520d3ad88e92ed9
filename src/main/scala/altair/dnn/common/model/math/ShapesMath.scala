/*
 * Helpers for shapes. It builds Shape values from Scala or Java integer lists and gives Shape
 * Scala-style accessors and edits, most of which delegate to Shapes. It also computes derived
 * shapes for rank alignment, 2D convolution and reshape. Convolution output goes through the
 * public outShape, which folds dilation into the kernel size, and then through the private
 * outShape, which does the per-axis arithmetic.
 */
package altair.dnn.common.model.math

import altair.dnn.common.tensor.ShapeScala
import altair.dnn.common.tensor.Tensor.valtoIndexedSeq
import conversion.Shapes
import helpers.Cfg2d
import uni.model.model.uni.layer.{Shape, ShapeKt}

import scala.jdk.CollectionConverters._

object ShapesMath {

  def makeShape(s: IndexedSeq[Int]): Shape = ShapeKt.shapeOf(s.map(Integer.valueOf).asJava, true)
  def makeShape(s: Int*): Shape = ShapeKt.shapeOf(s.map(Integer.valueOf).asJava, true)
  def makeShape(s: java.util.List[Integer]): Shape = ShapeKt.shapeOf(s, true)

  implicit class ShapesOps(s: Shape) {
    def apply(index: Int): Int = s.getElements.get(index)

    def asScala: IndexedSeq[Int] = s.getElements.asScala.map(_.toInt).toIndexedSeq

    def asScalaShape: ShapeScala = {
      ShapeScala(s.getElements.asScala.map(_.toInt).toIndexedSeq)
    }

    def size: Int = s.getRank

    def rank: Int = s.getRank

    def isEmpty: Boolean = s.getElements.isEmpty

    def nonEmpty: Boolean = !isEmpty

    /**
     * On an empty shape the index is -1, so the list lookup throws.
     */
    def last: Integer = s.getElements.get(s.getRank - 1)

    def reverseProds(): java.util.List[Integer] = {
      Shapes.reverseProds(s)
    }

    def drop(untilAxis: Int): Shape = {
      Shapes.drop(s, untilAxis)
    }

    def take(untilAxis: Int): Shape = {
      Shapes.take(s, untilAxis)
    }

    def insert(axis: Int, values: Int*): Shape = {
      Shapes.insert(s, axis, values.map(java.lang.Integer.valueOf).toArray: _*)
    }

    /**
     * Appends by inserting at axis rank, which is one past the last existing axis.
     */
    def add(values: Int*): Shape = {
      Shapes.insert(s, s.rank, values.map(java.lang.Integer.valueOf).toArray: _*)
    }

    def replace(axis: Int, values: Int*): Shape = {
      Shapes.replace(s, axis, values.map(java.lang.Integer.valueOf).toArray: _*)
    }

    def remove(axis: Int): Shape = {
      Shapes.remove(s, axis)
    }

    def indices(): Range = asScala.indices
  }

  /**
    * Squeezes dimensions in the shape. If shape consist all of 1's, returns shape with one 1
    * @param is Shape to squeeze
    * @return Squeezed shape
    */
  def squeeze(is: IndexedSeq[Int]): IndexedSeq[Int] = {
    // Keeps only sizes above 1, so 0 entries are dropped too: (1,3,0,4) gives (3,4).
    val res = is.filter(x => x > 1)
    if (res.isEmpty)
      IndexedSeq(1)
    else res
  }

  /**
    * Equals two shapes sizes by stretching shape left with ones
    * @param shape0 First shape
    * @param shape1  Other shape
    * @return Two shapes of equal sizes
    */
  def equalShapesRanks(shape0: ShapeScala, shape1: ShapeScala): (ShapeScala, ShapeScala) = {
    val maxRank = math.max(shape0.rank, shape1.rank)
    val newShape0 = shape0.stretchLeft(maxRank)
    val newShape1 = shape1.stretchLeft(maxRank)
    (newShape0, newShape1)
  }

  /**
    * @param in InputShape
    * @param cfg Calculation config
    * @return Shape after applying convolution
    */
  def outShape(in: ShapeScala, cfg: Cfg2d): ShapeScala = {
    // Dilation other than 1 is accepted only with both strides 1; otherwise require throws
    // IllegalArgumentException.
    if (cfg.rh != 1 || cfg.rw != 1) {
      require(
        cfg.sh == 1 && cfg.sw == 1,
        s"conv2d with dilation != 1 and stride != 1 is not supported!, got (rh = ${cfg.rh}, rw = ${cfg.rw}, sh = ${cfg.sh}, sw = ${cfg.sw})")
    }
    // Effective dilated kernel size: kh=3 and rh=2 give 3+2*1=5.
    val kh = cfg.kh + (cfg.kh - 1) * (cfg.rh - 1)
    val kw = cfg.kw + (cfg.kw - 1) * (cfg.rw - 1)

    outShape(in, kh, kw, cfg.sh, cfg.sw, cfg.pt, cfg.pb, cfg.pl, cfg.pr)
  }

  /**
    * @return Shape after applying convolution
    */
  private def outShape(in: ShapeScala, kh: Int, kw: Int, sh: Int, sw: Int, pt: Int, pb: Int, pl: Int, pr: Int): ShapeScala = {
    require(in.rank >= 2, s"Expecting that in.size (${in.size}) >= 2")

    // Ceiling of the padded valid span over the stride: in=7, k=3, pads 1+1 and s=2 give
    // (7-3+1+2)/2=3.5, which rounds up to 4.
    def outSize(in: Int, k: Int, s: Int, pl: Int, pr: Int): Int =
      ((in - k + 1 + pl + pr).toDouble / s).ceil.toInt

    val h = outSize(in(0), kh, sh, pt, pb)
    val w = outSize(in(1), kw, sw, pl, pr)

    // Height and width replace the first two axes, and any later axes are kept unchanged.
    val outShape = h ++ w ++ in.drop(2)
    ShapeScala(outShape)
  }

  def calcReshapeOutShape(original: ShapeScala, reshape: ShapeScala): ShapeScala = {
    // An empty reshape yields the one-element shape (1).
    if (reshape.isEmpty) {
      ShapeScala(1)
    } else {
      ShapeScala(
        reshape.zipWithIndex.map {
          case (r, i) =>
            // A -1 entry is inferred from the total element count. For original 2x3x4 (24
            // elements) and reshape (4,-1), the other entries multiply to 4, so -1 becomes 24/4=6
            // by integer division.
            if (r == -1) { // magic value
              val rr = reshape.take(i) ++ reshape.drop(i + 1)
              val prod = if (rr.isEmpty) 1 else rr.product
              original.product / prod
            } else r
        }
      )
    }

  }
}

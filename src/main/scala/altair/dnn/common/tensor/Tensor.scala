package altair.dnn.common.tensor

import altair.dnn.common.model.math.FxpMath
import altair.dnn.common.tensor.types.Vector
import uni_extensions.common.Xtype

import scala.language.implicitConversions

/**
  * A dense float tensor. `data` holds the elements in row-major order (the last axis varies
  * fastest), so its length is the product of the shape's dims.
  *
  * The qtype is a label: reshape, shiftDims, squeeze, split, unstackOnAxis and the pads move the
  * data and keep it as it is; only quantize changes values to fit it, and withQtype relabels.
  */
class Tensor(val data: Array[Float], val shape: ShapeScala, val qtype: Xtype = Xtype.noQtype) {

  /**
    * The elements widened to Double, in the same order.
    */
  def dataD: Array[Double] = FxpMath.doubles(data)

  /**
    * Rounds (half to even) and saturates every element to the given qtype, per ml along its
    * mlAxis, and labels the result with it. A float qtype has no mls, so it only relabels.
    */
  def quantize(qtype: Xtype): Tensor =
    if (qtype.isFloat) withQtype(qtype) else FxpMath.tensorFxpRoundSat(this, qtype)

  def withQtype(qtype: Xtype): Tensor = new Tensor(data, shape, qtype)

  /**
    * Same data in the same order read with another shape, e.g. (2,3) to (3,2) or (6).
    */
  def reshape(newShape: ShapeScala): Tensor = new Tensor(data, newShape, qtype)

  /**
    * Drops every dim of size 1, as ShapeScala.squeeze does; the data order does not change.
    */
  def squeeze(): Tensor = new Tensor(data, shape.squeeze(), qtype)

  /**
    * Transpose as numpy's: new axis i is old axis order(i). For example, shape (4,5,3) with order
    * (2,0,1) gives shape (3,4,5), and element (c,h,w) of the result is element (h,w,c) of this.
    */
  def shiftDims(order: IndexedSeq[Int]): Tensor = {
    val newShape = order.map(shape(_))
    val oldStrides = Tensor.strides(shape)
    val srcStrides = order.map(oldStrides(_))
    val newStrides = Tensor.strides(newShape)
    val res = Array.tabulate(data.length) { i =>
      var src = 0
      for (k <- newShape.indices)
        src += (i / newStrides(k)) % newShape(k) * srcStrides(k)
      data(src)
    }
    new Tensor(res, ShapeScala(newShape), qtype)
  }

  def shiftDims(order: Int*): Tensor = shiftDims(order.toIndexedSeq)

  /**
    * Cuts the tensor along axis into consecutive slices of width size that keep the dim; the last
    * slice is narrower when size does not divide the dim. Example: (4,3) split(0, 1) gives four
    * (1,3) slices.
    */
  def split(axis: Int, size: Int): IndexedSeq[Tensor] =
    (0 until shape(axis) by size).map(start => slice(axis, start, math.min(size, shape(axis) - start)))

  /**
    * The slices of width 1 along axis, in order. Without keepDims the axis is removed from their
    * shape as ShapeScala.reduceDim does, so slices of a rank-1 tensor have shape (1).
    */
  def unstackOnAxis(axis: Int, keepDims: Boolean): Seq[Tensor] =
    (0 until shape(axis)).map { i =>
      val s = slice(axis, i, 1)
      if (keepDims) s else s.reshape(shape.reduceDim(axis))
    }

  /**
    * Every 1-D fibre along dim d, listed in row-major order of the other dims. Example: for shape
    * (2,3) and d 0 these are the three columns (a(0,j), a(1,j)) for j = 0, 1, 2.
    */
  def sliceVectorsByDim(d: Int): IndexedSeq[Vector] = {
    val others = shape.indices.filter(_ != d)
    shiftDims(others :+ d).data.grouped(shape(d)).toIndexedSeq
  }

  def zeroPadLeft(n: Int, axis: Int): Tensor = pad(0f, n, 0, axis)

  def zeroPadRight(n: Int, axis: Int): Tensor = pad(0f, 0, n, axis)

  /**
    * Adds n entries of value before the existing ones on axis, e.g. (2,3) padLeft(v, 1, 1) gives
    * (2,4) with v in column 0.
    */
  def padLeft(value: Float, n: Int, axis: Int): Tensor = pad(value, n, 0, axis)

  /**
    * Adds n entries of value after the existing ones on axis.
    */
  def padRight(value: Float, n: Int, axis: Int): Tensor = pad(value, 0, n, axis)

  /**
    * The elements at indices start until start + len of axis, with all of every other axis.
    */
  private def slice(axis: Int, start: Int, len: Int): Tensor = {
    val (outer, dim, inner) = Tensor.around(shape, axis)
    val res = (0 until outer).toArray.flatMap { o =>
      data.slice((o * dim + start) * inner, (o * dim + start + len) * inner)
    }
    new Tensor(res, shape.replaceElem(axis, len), qtype)
  }

  private def pad(value: Float, before: Int, after: Int, axis: Int): Tensor = {
    val (outer, dim, inner) = Tensor.around(shape, axis)
    val res = (0 until outer).toArray.flatMap { o =>
      Array.fill(before * inner)(value) ++ data.slice(o * dim * inner, (o + 1) * dim * inner) ++ Array.fill(after * inner)(value)
    }
    new Tensor(res, shape.replaceElem(axis, before + dim + after), qtype)
  }
}

object Tensor {

  /**
    * A position in a tensor or a shape, one index per axis.
    */
  type Coordinates = IndexedSeq[Int]

  /**
    * Wraps a single value as a one-element IndexedSeq, e.g. for `before ++ n ++ after` on shapes.
    */
  implicit def valtoIndexedSeq[T](v: T): IndexedSeq[T] = IndexedSeq(v)

  def apply(data: Array[Float], shape: ShapeScala): Tensor = new Tensor(data, shape)

  def apply(data: Seq[Float], shape: ShapeScala): Tensor = new Tensor(data.toArray, shape)

  def apply(data: Array[Float], shape: ShapeScala, qtype: Xtype): Tensor = new Tensor(data, shape, qtype)

  def apply(data: Seq[Float], shape: ShapeScala, qtype: Xtype): Tensor = new Tensor(data.toArray, shape, qtype)

  /**
    * Stacks tensors of one shape on a new axis 0: n tensors of shape (a,b) give (n,a,b). The
    * result has no qtype.
    */
  def apply(ts: Seq[Tensor]): Tensor =
    new Tensor(Array.concat(ts.map(_.data): _*), ShapeScala(ts.head.shape.toIndexedSeq.prepended(ts.size)))

  /**
    * No elements and no shape.
    */
  def empty(): Tensor = new Tensor(Array.empty[Float], ShapeScala())

  /**
    * Row-major strides: how far apart in the data two elements one step apart on each axis are.
    */
  private def strides(shape: IndexedSeq[Int]): IndexedSeq[Int] =
    shape.indices.map(k => product(shape.drop(k + 1)))

  /**
    * (product of the dims before axis, the dim of axis, product of the dims after axis).
    */
  private def around(shape: ShapeScala, axis: Int): (Int, Int, Int) =
    (product(shape.take(axis)), shape(axis), product(shape.drop(axis + 1)))

  // ShapeScala.product is 0 for no dims; here no dims count as 1.
  private def product(dims: Seq[Int]): Int = dims.foldLeft(1)(_ * _)
}

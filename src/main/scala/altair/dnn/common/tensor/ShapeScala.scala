package altair.dnn.common.tensor

import altair.dnn.common.model.math.ShapesMath
import uni.model.model.uni.layer.Shape

/**
  * Provides a concrete scala.collection.IndexedSeq[Int] implementation for Shape
  */
trait ShapeScala extends IndexedSeq[Int] {

  // standard utility methods

  lazy val rank: Int = elems.size

  /**
   * Also true for an empty shape, because forall over no elements is true.
   */
  lazy val isScalar: Boolean= elems.forall(_==1)

  /**
    *  This abstract member is used to distinguish between empty and non-empty `ShapeScala`.
    */
  protected val elems: IndexedSeq[Int]

  // conversions and methods to create new ShapeScala

  def asShape: Shape = ShapesMath.makeShape(this)

  // members overrides of IndexedSeq[Int]

  override def length: Int = elems.length
  override def apply(idx: Int): Int = elems(idx)

  /**
    * Add leading 1's such that the resulting shapes rank will match `newRank`.
    * If rank >= newRank the original shape is returned.
    */
  def stretchLeft(newRank: Int): ShapeScala =
    if (rank < newRank)
      // Example: (3,4) with newRank 4 gives (1,1,3,4). A smaller newRank never trims dims.
      ShapeScala(IndexedSeq.fill[Int](newRank-rank)(1) ++ elems)
    else
      this

  def fillLeft(howMany: Int, element: Int): ShapeScala = {
    ShapeScala(IndexedSeq.fill[Int](howMany)(element) ++ elems)
  }

  def fillRight(howMany: Int, element: Int): ShapeScala = {
    ShapeScala(elems ++ IndexedSeq.fill[Int](howMany)(element))
  }

  def reduceDim(dim: Int): ShapeScala = {
    if (rank == 1)
      // A rank-1 shape gives (1) whatever dim is, so reducing never yields an empty shape.
      ShapeScala(1) // reducing single element shape -> return shape with a single 1-dim
    else
      ShapeScala(elems.take(dim) ++ elems.drop(dim + 1))
  }

  def removeDims(dims: Seq[Int]): ShapeScala = {
    // Keeps the remaining dims in their order, and indices in dims that are out of range are
    // ignored. Example: (2,3,4) without Seq(0,2) gives (3). Removing every dim gives NoShape.
    ShapeScala(elems.zipWithIndex.toList.foldLeft(List.empty[Int])(
      (acc,curr) => {
        val (element,dim) = curr
        if (!dims.contains(dim))
          acc ++ List(element)
        else
          acc
      }).toIndexedSeq)
  }

  def spliceReshapeDim(dim: Int, spliceElements: IndexedSeq[Int]): ShapeScala = {
    // The element count must not change. Example: (6,5) with dim 0 spliced into (2,3) gives
    // (2,3,5).
    require(elems(dim) == spliceElements.product, s"expected elems(dim) == spliceElements.product, got ${elems(dim)} != ${spliceElements.product}")
    spliceDim(dim, spliceElements)
  }

  /**
    * Replacing a single dim with multiple dims where the number of elements
    * of the spliced dims need not match the dim being replaced.
    */
  def spliceDim(dim: Int, spliceElements: IndexedSeq[Int]): ShapeScala = {
    require(spliceElements.forall(_ > 0), s"expected positive spliceElements, got $spliceElements")
    require(dim >= 0 && dim < elems.size, s"expected dim within shape range, got $dim")
    val before = elems.take(dim)
    val after = elems.drop(dim + 1)
    ShapeScala(before ++ spliceElements ++ after)
  }

  def replaceElem(dim: Int, newElem: Int): ShapeScala = {
    require(dim >= 0 && dim < elems.size, s"expected dim within shape range, got $dim")
    val before = elems.take(dim)
    val after = elems.drop(dim + 1)
    ShapeScala(before ++ IndexedSeq(newElem) ++ after)
  }

  def removeLeadingOnes(): ShapeScala = {
    // Only leading ones are dropped, so (1,1,3,1) gives (3,1). An all-ones shape becomes (1), not
    // an empty shape.
    val removedOnes = elems.dropWhile(_ == 1)
    if (removedOnes.nonEmpty)
      ShapeScala(removedOnes)
    else
      ShapeScala(1) // case of Scalar/ShapeOne
  }

  def squeeze(): ShapeScala = {
    ShapeScala(ShapesMath.squeeze(elems))
  }

  /**
    * Compute the total size of objects in this sequence, that is,
    * the product of all elements in this sequence.
    * An empty sequence yields 0.
    *
    * @param   num  an implicit parameter defining a set of numeric operations
    *               which includes the `*` operation to be used in forming the product.
    * @tparam  B    the result type of the `*` operation.
    * @return  The product of all elements in this sequence of type `B`.
    */
  override def product[B >: Int](implicit num: Numeric[B]): B = if (this.size == 0) 0 else super[IndexedSeq].product

  /**
   * Example: (2,3,4) prints as "(2,3,4)", and NoShape prints as "()".
   */
  override def toString(): String = s"(${mkString(",")})"
}

/**
  * Factory for ShapeScala
  */
object ShapeScala {

  /**
    * Construct a new Shape from the given variadic dim constructor
    *
    * ShapeScala(a,b,c)
    * is the same as
    * ShapeScala(IndexedSeq(a,b,c))
    */
  def apply(elems: Int*): ShapeScala = apply(elems.toIndexedSeq)

  /**
   * Every empty input maps to the NoShape singleton, so an empty ShapeScala is never an
   * ExistingShape.
   */
  def apply(elems: IndexedSeq[Int]): ShapeScala = {
    if (elems.nonEmpty)
      new ExistingShape(elems)
    else
      NoShape
  }

  def apply(): ShapeScala = NoShape

}

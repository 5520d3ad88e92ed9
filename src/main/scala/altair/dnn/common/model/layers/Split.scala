/*
 * Describes a layer that cuts one input tensor along a chosen dimension into several outputs. The
 * piece sizes come either from a count of equal parts or from an explicit size list. Those lazily
 * computed sizes feed both the output-shape calculation and the shape check, and both clone
 * methods carry the split settings over unchanged.
 */
package altair.dnn.common.model.layers

import altair.dnn.common.tensor.{ShapeScala, TensorDesc, TensorOutInfo}

class Split(id: String,
            val axis: Int,
            val splits: Int,
            val _splitVector: IndexedSeq[Int],
            inTensorDescs: IndexedSeq[TensorDesc] = IndexedSeq(),
            outTensorInfo: IndexedSeq[TensorOutInfo] = IndexedSeq(),
            override val breadcrumbsOpt: Option[Breadcrumbs] = None)
    extends Layer(id, inTensorDescs, outTensorInfo)
    with AxisLayer {
  // Exactly one form must be set: a positive count with an empty list, or a zero count with a
  // non-empty list. A negative count fails either way.
  require((splits == 0 && _splitVector.nonEmpty) || (splits > 0 && _splitVector.isEmpty),
          s"splits has to be defined by either splits or splits_vector but: splits=$splits, split_vector=${_splitVector}")

  /**
   * With a count, the dimension is divided with integer division, so size 10 and 3 splits give
   * 3,3,3, which sums to 9 and is then reported by verifyShapes. An out-of-range dim yields all
   * ones, so output shapes can still be built.
   */
  lazy val splitVector: IndexedSeq[Int] = if (splits == 0) _splitVector
  else {
    if (validDim) IndexedSeq.fill(splits)(inputShape(dim) / splits)
    else IndexedSeq.fill(splits)(1)
  }

  override val inputNames: List[String] = List("input")
  /**
   * There is one name per output: the first is empty and the rest run from "1" upward, so three
   * outputs are named "", "1" and "2".
   */
  override val outputNames: List[String] = "" :: (1 until math.max(splits, _splitVector.size)).map(_.toString).toList

  override protected def calcOutTensorDescs(): IndexedSeq[TensorDesc] = {
    val s = inputShape
    // Each output keeps the input shape except at dim, which takes its piece size: shape [2,6,4]
    // with dim 1 and pieces [2,4] gives [2,2,4] and [2,4,4].
    val outShapes = splitVector.map(splitSize => ShapeScala(s.take(dim) ++ IndexedSeq(splitSize) ++ s.drop(dim + 1)))
    outShapes.map(s => TensorDesc(s))
  }

  lazy private val validDim = dim >= 0 && dim < inputShape.size

  override def verifyShapes(): Option[String] = {
    if (!validDim) {
      Some(s"Split: $id illegal dim: $dim while inShape: ${inputShape}")
    } else {
      // The pieces must cover the dimension exactly, with no remainder and no overshoot.
      val validSplitVector = splitVector.sum == inputShape(dim)
      if (!validSplitVector) {
        Some(
          s"spliit vector does not match axis size, split_vector=$splitVector, dim = $dim, axis size= ${inputShape(dim)} ")
      }
      else None
    }
  }

  override val debugVisData: String = s"axis($axis) splits($splits)"

  override def clone(newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
                     newOutTensorInfo: IndexedSeq[TensorOutInfo] = outTensorInfo,
                     newId: String = id,
                     newBreadcrumbsOpt: Option[Breadcrumbs]): Split = new Split(newId, axis, splits, _splitVector, newInTensorDescs, newOutTensorInfo, newBreadcrumbsOpt)

  /**
   * Only the axis changes here; the split count and the explicit size list are copied as they are.
   */
  override def cloneWithAxis(newAxis: Int,
                             newInTensorDescs: IndexedSeq[TensorDesc],
                             newOutTensorInfo: IndexedSeq[TensorOutInfo],
                             newId: String,
                             newBreadcrumbsOpt: Option[Breadcrumbs]): Split = new Split(newId, newAxis, splits, _splitVector, newInTensorDescs, newOutTensorInfo, newBreadcrumbsOpt)
}

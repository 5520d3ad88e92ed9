/*
 * Declares a single-input layer that inserts a size-1 dimension into the input shape at position
 * dim, keeping the axis it was built with. clone preserves that axis, while cloneWithAxis
 * substitutes a new one.
 */
package altair.dnn.common.model.layers

import altair.dnn.common.tensor.{ShapeScala, TensorDesc, TensorOutInfo}

class ExpandDims(id: String, override val axis: Int, inTensorDescs: IndexedSeq[TensorDesc] = IndexedSeq(),
                 outTensorInfo: IndexedSeq[TensorOutInfo] = IndexedSeq(),
                 override val breadcrumbsOpt: Option[Breadcrumbs] = None)
  extends Layer(id, inTensorDescs, outTensorInfo) with AxisLayerWithDirectionalAxis {

  override val inputNames: List[String] = List("a")

  override val outputNames: List[String] = List("")

  override protected def calcOutTensorDescs() : IndexedSeq[TensorDesc] = {
    // Splits the input shape at dim and puts a 1 between the halves, so shape (2, 3, 4) with dim 1
    // gives (2, 1, 3, 4). A dim of 0 prepends the 1, and a dim equal to the rank appends it.
    val out = inputShape.take(dim) ++ IndexedSeq(1) ++ inputShape.drop(dim)
    IndexedSeq(new TensorDesc(ShapeScala(out)))
  }

  override def clone(newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
                     newOutTensorInfo: IndexedSeq[TensorOutInfo] = outTensorInfo,
                     newId: String = id, newBreadcrumbsOpt: Option[Breadcrumbs]) : ExpandDims =
    new ExpandDims(newId, axis, newInTensorDescs, newOutTensorInfo, newBreadcrumbsOpt)

  /**
   * Same as clone, except the axis is replaced by newAxis.
   */
  override def cloneWithAxis(newAxis: Int, newInTensorDescs: IndexedSeq[TensorDesc],
                             newOutTensorInfo: IndexedSeq[TensorOutInfo],
                             newId: String, newBreadcrumbsOpt: Option[Breadcrumbs]): ExpandDims =
    new ExpandDims(newId, newAxis, newInTensorDescs, newOutTensorInfo, newBreadcrumbsOpt)
}

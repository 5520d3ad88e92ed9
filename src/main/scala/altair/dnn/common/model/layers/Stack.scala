/*
 * Describes a layer that joins several equally shaped inputs along a new dimension. verifyShapes
 * checks that every input shape equals the first one. calcOutTensorDescs then builds the single
 * output shape from that first shape, with the number of inputs inserted at the chosen position.
 * The clone methods rebuild the layer with new descriptors, id or axis.
 */
package altair.dnn.common.model.layers

import altair.dnn.common.tensor.Tensor.valtoIndexedSeq
import altair.dnn.common.tensor._

class Stack(id: String, val axis: Int,
            inTensorDescs: IndexedSeq[TensorDesc] = IndexedSeq(), outTensorInfo: IndexedSeq[TensorOutInfo] = IndexedSeq(),
            override val breadcrumbsOpt: Option[Breadcrumbs] = None)
  extends Layer(id, inTensorDescs, outTensorInfo) with AxisLayerWithDirectionalAxis {

  /**
   * Gives one input name per input shape, in order: i0, i1, and so on.
   */
  override val inputNames: List[String] = (0 until inShapes.size).map(x => s"i$x").toList
  override val outputNames: List[String] = List("")

  override protected def calcOutTensorDescs(): IndexedSeq[TensorDesc] = {
    // A dim below zero or beyond the input rank falls back to 0, so the new dimension is placed in
    // front.
    val effectiveDim = if(dim < 0 || dim > inputShape.size) 0 else dim
    val headInShape = inShapes.head
    // Example: three inputs of shape [2,5] with effectiveDim 1 give before [2] and after [5], so
    // the output shape is [2,3,5].
    val before = headInShape.take(effectiveDim)
    val after = headInShape.drop(effectiveDim)
    // the number of stacked inputs becomes the new dimension at effectiveDim
    val outShape: IndexedSeq[Int] = before ++ inTensorDescs.size ++ after
    IndexedSeq(TensorDesc(ShapeScala(outShape)))
  }

  override def verifyShapes(): Option[String] = {
    layerRequire(inShapes.nonEmpty, "got empty inShapes")
    val shapes = inShapes.toList
    // Only the head shape feeds calcOutTensorDescs, so every other shape must equal it; a single
    // input always passes.
    val valid = shapes.tail.forall(_ == shapes.head)
    if(valid) None else Some(s"Stack: $id got got mismatch shapes " + shapes)
  }

  override val debugVisData: String = s"axis(${axis})"
  override def clone(newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs, newOutTensorInfo: IndexedSeq[TensorOutInfo] = outTensorInfo, newId: String = id, newBreadcrumbsOpt: Option[Breadcrumbs]) =
    new Stack(newId, axis, newInTensorDescs, newOutTensorInfo, newBreadcrumbsOpt)
  /**
   * Unlike clone, which keeps the current axis, this method builds the copy with newAxis.
   */
  override def cloneWithAxis(newAxis: Int, newInTensorDescs: IndexedSeq[TensorDesc], newOutTensorInfo: IndexedSeq[TensorOutInfo], newId: String, newBreadcrumbsOpt: Option[Breadcrumbs]) =
    new Stack(newId, newAxis, newInTensorDescs, newOutTensorInfo, newBreadcrumbsOpt)
}

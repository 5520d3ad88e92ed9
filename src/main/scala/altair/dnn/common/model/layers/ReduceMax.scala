/*
 * Describes a reduce-max graph layer with one input named "a". It derives the single output
 * descriptor from the input shape and the reduced dimension set `dims`, and its copy methods
 * rebuild the layer with new descriptors, id or axes.
 */
package altair.dnn.common.model.layers

import altair.dnn.common.tensor.{ShapeScala, TensorDesc, TensorOutInfo}

class ReduceMax(id: String,
                val axes: List[Int],
                val keepDims: Boolean,
                inTensorDescs: IndexedSeq[TensorDesc] = IndexedSeq.empty[TensorDesc],
                outTensorInfo: IndexedSeq[TensorOutInfo] = IndexedSeq.empty[TensorOutInfo],
                override val breadcrumbsOpt: Option[Breadcrumbs] = None)
  extends Layer(id, inTensorDescs, outTensorInfo) with AxesLayer {

  override val inputNames: List[String] = List("a")
  override val outputNames: List[String] = List("")

  override protected def calcOutTensorDescs(): IndexedSeq[TensorDesc] = {
    val shape = inputShape

    // With keepDims each reduced index becomes size 1, so input (2,3,4) with dims holding 1 gives
    // (2,1,4); otherwise reduced indices are dropped, giving (2,4).
    val shapeSize = if (keepDims) {
      (0 until shape.size).map(i => if (dims.contains(i)) 1 else shape(i))
    } else {
      val unKeptShape = shape.zipWithIndex.filter { case (_, i) => !dims.contains(i) }
      // all dimensions reduced: output is a single-element shape
      if (unKeptShape.isEmpty)
        IndexedSeq(1)
      else
        unKeptShape.map { case (s, _) => s }
    }
    // Only the shape changes: the output reuses inQtype from the input.
    IndexedSeq(TensorDesc(ShapeScala(shapeSize), inQtype))
  }

  override def clone(newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
                     newOutTensorInfo: IndexedSeq[TensorOutInfo] = outTensorInfo,
                     newId: String = id,
                     newBreadcrumbsOpt: Option[Breadcrumbs]): ReduceMax =
    // Axes and keepDims carry over unchanged, and newBreadcrumbsOpt has no default, so callers
    // must always pass it.
    new ReduceMax(newId, axes, keepDims, newInTensorDescs, newOutTensorInfo, newBreadcrumbsOpt)

  def cloneWithAxes(newAxes: List[Int],
                    newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
                    newOutTensorInfo: IndexedSeq[TensorOutInfo] = outTensorInfo,
                    newId: String = id,
                    newBreadcrumbsOpt: Option[Breadcrumbs]): ReduceMax =
    // Like clone, but the copy reduces over newAxes instead.
    new ReduceMax(newId, newAxes, keepDims, newInTensorDescs, newOutTensorInfo, newBreadcrumbsOpt)

}

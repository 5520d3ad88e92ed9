/*
 * Models a sum-reduction layer by computing its single output descriptor from the input shape:
 * positions in dims become 1 when keepDims is set and are dropped otherwise. Both clone methods
 * build a fresh instance with new descriptors, id and breadcrumbs, and cloneWithAxes also swaps in
 * a new axes list.
 */
package altair.dnn.common.model.layers
import altair.dnn.common.tensor.{ShapeScala, TensorDesc, TensorOutInfo}
class ReduceSum(id: String,
                val axes: List[Int],
                val keepDims: Boolean,
                inTensorDescs: IndexedSeq[TensorDesc] = IndexedSeq(),
                outTensorInfo: IndexedSeq[TensorOutInfo] = IndexedSeq(),
                override val breadcrumbsOpt: Option[Breadcrumbs] = None)
  extends Layer(id, inTensorDescs, outTensorInfo) with AxesLayer {

  override val inputNames = List("input")
  override val outputNames = List("")
  override protected def calcOutTensorDescs(): IndexedSeq[TensorDesc] = {
    val shape = inputShape
    // For input (2,3,4) with dims holding 1, keepDims gives (2,1,4) and otherwise (2,4).
    val os = if (keepDims) {
      (0 until shape.size).map { i =>
        if (dims.contains(i)) {
          1
        } else {
          shape(i)
        }
      }
    } else {
      val unKeptShape = shape.zipWithIndex.filter { case (_, i) => !dims.contains(i) }
      // Reducing every axis without keepDims would leave no dimension, so the output gets shape
      // (1) instead of an empty shape.
      if (unKeptShape.isEmpty) {
        IndexedSeq(1)
      } else {
        unKeptShape.map { case (s, _) => s }
      }
    }
    IndexedSeq(TensorDesc(ShapeScala(os), inQtype))
  }
  override def clone(newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
                     newOutTensorInfo: IndexedSeq[TensorOutInfo] = outTensorInfo,
                     newId: String = id,
                     newBreadcrumbsOpt: Option[Breadcrumbs]): ReduceSum = {
    new ReduceSum(
      newId,
      axes,
      keepDims,
      inTensorDescs = newInTensorDescs,
      outTensorInfo = newOutTensorInfo,
      breadcrumbsOpt = newBreadcrumbsOpt
    )
  }
  /**
   * Keeps keepDims but replaces axes, unlike clone, which carries the current axes over.
   */
  def cloneWithAxes(newAxes: List[Int],
                    newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
                    newOutTensorInfo: IndexedSeq[TensorOutInfo] = outTensorInfo,
                    newId: String = id,
                    newBreadcrumbsOpt: Option[Breadcrumbs]): ReduceSum = {
    new ReduceSum(
      newId,
      newAxes,
      keepDims,
      inTensorDescs = newInTensorDescs,
      outTensorInfo = newOutTensorInfo,
      breadcrumbsOpt = newBreadcrumbsOpt
    )
  }
}

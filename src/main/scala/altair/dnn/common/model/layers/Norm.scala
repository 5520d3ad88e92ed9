/*
 * Describes a norm layer that reduces its single input "a" over the positions in dims and derives
 * the output shape, keeping the input's qtype. The result shape depends on keepDims, and both
 * clone variants copy keepDims so a copy reduces the same way.
 */
package altair.dnn.common.model.layers

import altair.dnn.common.tensor.{ShapeScala, TensorDesc, TensorOutInfo}

import scala.collection.immutable.IndexedSeq

/**
  * Keepdims if true, retains reduced dimensions with length 1.
  */
class Norm(id: String,
            val axes: List[Int],
            val keepDims: Boolean,
            inTensorDescs: IndexedSeq[TensorDesc] = IndexedSeq(),
            outTensorInfo: IndexedSeq[TensorOutInfo] = IndexedSeq(),
            override val breadcrumbsOpt: Option[Breadcrumbs] = None) extends Layer(id, inTensorDescs, outTensorInfo)
  with AxesLayer {

  override val inputNames: List[String] = List("a")
  override val outputNames: List[String] = List("")

  override protected def calcOutTensorDescs(): IndexedSeq[TensorDesc] = {
    val shape = inputShape
    // With keepDims the rank is preserved: input (2,3,4) with dims containing 1 gives (2,1,4).
    val os = if(keepDims) {
      (0 until shape.size).map(i => if(dims.contains(i)) {
        1
      } else {
        shape(i)
      })
    } else {
      // Without keepDims reduced positions are dropped, so (2,3,4) with dims {1} gives (2,4); if
      // every position is reduced the shape falls back to (1) instead of being empty.
      val unKeptShape = shape.zipWithIndex.filter(x => !dims.contains(x._2))
      if(!unKeptShape.isEmpty) {
        unKeptShape.map(_._1)
      }else {
        IndexedSeq(1)
      }
    }
    IndexedSeq(new TensorDesc(ShapeScala(os), inQtype))
  }

  override def clone(newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
            newOutTensorInfo: IndexedSeq[TensorOutInfo] = outTensorInfo, newId: String = id, newBreadcrumbsOpt: Option[Breadcrumbs]): Norm =
    new Norm(newId, axes, keepDims, newInTensorDescs, newOutTensorInfo, newBreadcrumbsOpt)

  def cloneWithAxes(newAxes: List[Int],
             newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
             newOutTensorInfo: IndexedSeq[TensorOutInfo] = outTensorInfo, newId: String = id, newBreadcrumbsOpt: Option[Breadcrumbs]): Norm =
    // Like clone, but replaces the reduction axes while still copying keepDims.
    new Norm(newId, newAxes, keepDims, newInTensorDescs, newOutTensorInfo, newBreadcrumbsOpt)

}

/*
 * Describes a softmax layer over a chosen axis, with one input named "a" and one unnamed output
 * whose descriptors equal the input descriptors. clone keeps the axis fixed while the id,
 * descriptors and breadcrumbs may change, and the breadcrumbs option must always be supplied.
 */
package altair.dnn.common.model.layers

import altair.dnn.common.tensor.{TensorDesc, TensorOutInfo}
import altair.dnn.common.tiling.model.Global

class Softmax(
    id: String,
    val axis: Int,
    inTensorDescs: IndexedSeq[TensorDesc] = IndexedSeq.empty,
    outTensorInfo: IndexedSeq[TensorOutInfo] = IndexedSeq.empty,
    override val breadcrumbsOpt: Option[Breadcrumbs] = None
) extends Layer(id, inTensorDescs, outTensorInfo) with Global {

  override def clone(
      newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
      newOutTensorInfo: IndexedSeq[TensorOutInfo] = outTensorInfo,
      newId: String = id,
      newBreadcrumbsOpt: Option[Breadcrumbs]
  ): Softmax = {
    new Softmax(newId, axis, newInTensorDescs, newOutTensorInfo, newBreadcrumbsOpt)
  }

  override val inputNames: List[String] = List("a")
  override val outputNames: List[String] = List("")

  override protected def calcOutTensorDescs(): IndexedSeq[TensorDesc] = inTensorDescs

}

/*
 * Describes an activation layer that reads one input, named "input", and yields one unnamed output
 * with the same tensor descriptors as its input.
 */
package altair.dnn.common.model.layers

import altair.dnn.common.tensor.{TensorDesc, TensorOutInfo}

class Sin(
    id: String,
    inTensorDescs: IndexedSeq[TensorDesc] = IndexedSeq.empty,
    outTensorInfo: IndexedSeq[TensorOutInfo] = IndexedSeq.empty,
    override val breadcrumbsOpt: Option[Breadcrumbs] = None
) extends Activation(id, inTensorDescs, outTensorInfo) {

  /**
   * Only the breadcrumbs option must be given; the id and descriptors fall back to this instance's
   * values when left out.
   */
  override def clone(
      newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
      newOutTensorInfo: IndexedSeq[TensorOutInfo] = outTensorInfo,
      newId: String = id,
      newBreadcrumbsOpt: Option[Breadcrumbs]
  ): Sin = {
    new Sin(newId, newInTensorDescs, newOutTensorInfo, newBreadcrumbsOpt)
  }

  override val inputNames: List[String] = List("input")

  override val outputNames: List[String] = List("")

  override protected def calcOutTensorDescs(): IndexedSeq[TensorDesc] = inTensorDescs
}

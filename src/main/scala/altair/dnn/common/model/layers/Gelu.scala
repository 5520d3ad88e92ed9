/*
 * Describes a GELU activation layer whose output tensor descriptions mirror its inputs; clone
 * copies the approximate flag into a new instance with the given tensors, id and breadcrumbs.
 */
package altair.dnn.common.model.layers

import altair.dnn.common.tensor.{TensorDesc, TensorOutInfo}

class Gelu(id: String,
           val approximate: Boolean,
           inTensorDescs: IndexedSeq[TensorDesc] = IndexedSeq(),
           outTensorInfo: IndexedSeq[TensorOutInfo] = IndexedSeq(),
           override val breadcrumbsOpt: Option[Breadcrumbs] = None)
    extends Activation(id, inTensorDescs, outTensorInfo, breadcrumbsOpt) {

  override protected def calcOutTensorDescs(): IndexedSeq[TensorDesc] = {
    // Every input description is returned unchanged, so the outputs match the inputs one for one
    // in count and shape.
    inTensorDescs
  }

  override def clone(newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
                     newOutTensorInfo: IndexedSeq[TensorOutInfo] =
                       outTensorInfo,
                     newId: String = id,
                     newBreadcrumbsOpt: Option[Breadcrumbs]): Gelu = {

    new Gelu(newId,
             approximate,
             newInTensorDescs,
             newOutTensorInfo,
             newBreadcrumbsOpt)
  }

}

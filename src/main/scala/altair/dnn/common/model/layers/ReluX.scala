/*
 * Declares a ReLU variant parameterised by x whose output descriptors repeat its input descriptors
 * unchanged; clone rebuilds it from new descriptors, id and breadcrumbs.
 */
package altair.dnn.common.model.layers

import altair.dnn.common.tensor.{TensorDesc, TensorOutInfo}

class ReluX(id: String,
            val x: Float,
            inTensorDescs: IndexedSeq[TensorDesc] = IndexedSeq(),
            outTensorInfo: IndexedSeq[TensorOutInfo] = IndexedSeq(),
            override val breadcrumbsOpt: Option[Breadcrumbs] = None)
  extends AbstractRelu(id, inTensorDescs, outTensorInfo, breadcrumbsOpt) {
  override protected def calcOutTensorDescs(): IndexedSeq[TensorDesc] = inTensorDescs
  override def clone(newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
                     newOutTensorInfo: IndexedSeq[TensorOutInfo] = outTensorInfo,
                     newId: String = id, newBreadcrumbsOpt: Option[Breadcrumbs]): ReluX =
    // x is not a clone parameter, so every clone keeps this layer's value.
    new ReluX(newId, x, newInTensorDescs, newOutTensorInfo, newBreadcrumbsOpt)
}

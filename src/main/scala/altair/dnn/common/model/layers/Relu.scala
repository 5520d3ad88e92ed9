/*
 * Declares a ReLU layer whose output descriptors are its input descriptors unchanged, so shape and
 * quantization type pass straight through; clone rebuilds it from new descriptors, id and
 * breadcrumbs.
 */
package altair.dnn.common.model.layers

import altair.dnn.common.tensor.{TensorDesc, TensorOutInfo}

class Relu(id: String,
           inTensorDescs: IndexedSeq[TensorDesc] = IndexedSeq(),
           outTensorInfo: IndexedSeq[TensorOutInfo] = IndexedSeq(),
           override val breadcrumbsOpt: Option[Breadcrumbs] = None)
  extends AbstractRelu(id, inTensorDescs, outTensorInfo, breadcrumbsOpt) {
  /**
   * Elementwise, so no shape or type changes.
   */
  override protected def calcOutTensorDescs(): IndexedSeq[TensorDesc] = inTensorDescs
  override def clone(newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
                     newOutTensorInfo: IndexedSeq[TensorOutInfo] = outTensorInfo,
                     newId: String = id, newBreadcrumbsOpt: Option[Breadcrumbs] = breadcrumbsOpt): Relu =
    new Relu(newId, newInTensorDescs, newOutTensorInfo, newBreadcrumbsOpt)
}

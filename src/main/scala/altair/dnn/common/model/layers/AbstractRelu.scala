/*
 * Abstract Activation base that adds nothing of its own; subclasses inherit the one input port
 * named "a" and the constructor defaults.
 */
package altair.dnn.common.model.layers

import altair.dnn.common.tensor.{TensorDesc, TensorOutInfo}

abstract class AbstractRelu(
    id: String,
    inTensorDescs: IndexedSeq[TensorDesc] = IndexedSeq.empty[TensorDesc],
    outTensorInfo: IndexedSeq[TensorOutInfo] = IndexedSeq.empty[TensorOutInfo],
    override val breadcrumbsOpt: Option[Breadcrumbs] = None)
    extends Activation(id, inTensorDescs, outTensorInfo, breadcrumbsOpt) {}

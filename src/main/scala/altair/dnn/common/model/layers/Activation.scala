/*
 * Abstract elementwise base that fixes one input port named "a" and one unnamed output; concrete
 * subclasses still supply output descriptors and clone.
 */
package altair.dnn.common.model.layers

import altair.dnn.common.tensor.{TensorDesc, TensorOutInfo}

abstract class Activation(
    id: String,
    inTensorDescs: IndexedSeq[TensorDesc] = IndexedSeq.empty[TensorDesc],
    outTensorInfo: IndexedSeq[TensorOutInfo] = IndexedSeq.empty[TensorOutInfo],
    override val breadcrumbsOpt: Option[Breadcrumbs] = None)
    extends Layer(id, inTensorDescs, outTensorInfo, breadcrumbsOpt)
    with ElementwiseLayer {
  override val inputNames: List[String] = List("a")
  override val outputNames: List[String] = List("")
}

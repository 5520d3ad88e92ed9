/*
 * Describes a hard-sigmoid activation layer that carries fixed alpha and beta coefficients and
 * takes one input named "input". Its output descriptors are exactly its input descriptors, so
 * shape and type pass through unchanged.
 */
package altair.dnn.common.model.layers
import altair.dnn.common.tensor.{TensorDesc, TensorOutInfo}

class HardSigmoid(
                           id: String,
                           val alpha: Float,
                           val beta: Float,
                           inTensorDescs: IndexedSeq[TensorDesc] = IndexedSeq.empty,
                           outTensorInfo: IndexedSeq[TensorOutInfo] = IndexedSeq.empty,
                           override val breadcrumbsOpt: Option[Breadcrumbs] = None,
                         ) extends Activation(id, inTensorDescs, outTensorInfo) {
  override val inputNames: List[String] = List("input")
  override val outputNames: List[String] = List("")

  override def calcOutTensorDescs(): IndexedSeq[TensorDesc] = this.inTensorDescs

  override def clone(newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
                     newOutTensorInfo: IndexedSeq[TensorOutInfo] = outTensorInfo,
                     newId: String = id,
                     newBreadcrumbsOpt: Option[Breadcrumbs]): this.type =
    // Alpha and beta always come from this instance, and the cast lets callers keep the concrete
    // type after cloning.
    new HardSigmoid(newId, alpha, beta, newInTensorDescs, newOutTensorInfo, newBreadcrumbsOpt).asInstanceOf[this.type]
}

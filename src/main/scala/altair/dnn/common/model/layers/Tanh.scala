/*
 * Defines a tanh activation layer with one input and one output, whose output tensor descriptions
 * are the input ones unchanged, and a clone that rebuilds it with any fields replaced.
 */
package altair.dnn.common.model.layers

import altair.dnn.common.tensor.{TensorDesc, TensorOutInfo}

class Tanh(id: String,
           inTensorDescs: IndexedSeq[TensorDesc] = IndexedSeq(),
           outTensorInfo: IndexedSeq[TensorOutInfo] = IndexedSeq(),
           override val breadcrumbsOpt: Option[Breadcrumbs] = None)
    extends Activation(id, inTensorDescs, outTensorInfo) {

  /**
   * Single input, named "input".
   */
  override val inputNames: List[String] = List("input")
  /**
   * Exactly one output, named by the empty string.
   */
  override val outputNames: List[String] = List("")

  /**
   * Output descs are the input descs as given.
   */
  override protected def calcOutTensorDescs(): IndexedSeq[TensorDesc] =
    inTensorDescs
  /**
   * Unlike the other arguments, newBreadcrumbsOpt has no default, so callers must pass it; passing
   * None does not keep the current breadcrumbs.
   */
  override def clone(newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
                     newOutTensorInfo: IndexedSeq[TensorOutInfo] = outTensorInfo,
                     newId: String = id,
                     newBreadcrumbsOpt: Option[Breadcrumbs]): Tanh = {
    new Tanh(newId, newInTensorDescs, newOutTensorInfo, newBreadcrumbsOpt)
  }

}

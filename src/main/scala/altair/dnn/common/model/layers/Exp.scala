/*
 * Declares a single-input activation whose output descriptors are its input descriptors, passed
 * through unchanged; clone rebuilds it with replaced arguments.
 */
package altair.dnn.common.model.layers

import altair.dnn.common.tensor._

class Exp(id: String, inTensorDescs: IndexedSeq[TensorDesc] = IndexedSeq(),
          outTensorInfo: IndexedSeq[TensorOutInfo] = IndexedSeq(),
          override val breadcrumbsOpt: Option[Breadcrumbs] = None)
  extends Activation(id, inTensorDescs, outTensorInfo) {

  override val inputNames: List[String] = List("input")

  override val outputNames: List[String] = List("")

  /**
   * Returns the same sequence it was given, so the output shape always equals the input shape.
   */
  override protected def calcOutTensorDescs() : IndexedSeq[TensorDesc] = inTensorDescs

  /**
   * newBreadcrumbsOpt has no default and must be supplied by every caller.
   */
  override def clone(newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
                     newOutTensorInfo: IndexedSeq[TensorOutInfo] = outTensorInfo,
                     newId: String = id, newBreadcrumbsOpt: Option[Breadcrumbs]) : Exp =
    new Exp(newId, newInTensorDescs, newOutTensorInfo, newBreadcrumbsOpt)
}

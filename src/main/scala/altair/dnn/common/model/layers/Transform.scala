/*
 * Passes tensors through unchanged in shape and type, and carries an input and an output
 * `FeSerializationInfo` that describe the change of layout. `clone` copies both serialization
 * infos as they are and replaces only the id, descriptors and breadcrumbs.
 */
package altair.dnn.common.model.layers

import altair.dnn.common.tensor.{TensorDesc, TensorOutInfo}
import uni_extensions.common.FeSerializationInfo

class Transform(
    id: String,
    val inSerializationInfo: FeSerializationInfo,
    val outSerializationInfo: FeSerializationInfo,
    inTensorDescs: IndexedSeq[TensorDesc] = IndexedSeq(),
    outTensorInfo: IndexedSeq[TensorOutInfo] = IndexedSeq(),
    override val breadcrumbsOpt: Option[Breadcrumbs] = None
) extends Layer(id, inTensorDescs, outTensorInfo) {
  val inputNames = List("input")
  val outputNames = List("")

  /**
   * Output descriptors are the input descriptors themselves, so any change is recorded only in the
   * two serialization infos.
   */
  override protected def calcOutTensorDescs() = inTensorDescs

  override def clone(newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
                     newOutTensorInfo: IndexedSeq[TensorOutInfo] = outTensorInfo,
                     newId: String = id,
                     newBreadcrumbsOpt: Option[Breadcrumbs]) =
    // `newBreadcrumbsOpt` has no default, so every caller of `clone` must pass it.
    new Transform(
      newId,
      inSerializationInfo,
      outSerializationInfo,
      newInTensorDescs,
      newOutTensorInfo,
      newBreadcrumbsOpt
    )
}

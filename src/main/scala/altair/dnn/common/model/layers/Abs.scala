/*
 * A single-input elementwise layer whose output descriptors are its input descriptors unchanged;
 * clone rebuilds it with any constructor field replaced.
 */
package altair.dnn.common.model.layers

import altair.dnn.common.tensor.{TensorDesc, TensorOutInfo}

class Abs(
    id: String,
    inTensorDescs: IndexedSeq[TensorDesc] = IndexedSeq.empty[TensorDesc],
    outTensorInfo: IndexedSeq[TensorOutInfo] = IndexedSeq.empty[TensorOutInfo],
    override val breadcrumbsOpt: Option[Breadcrumbs] = None)
    extends Layer(id, inTensorDescs, outTensorInfo)
    with ElementwiseLayer {

  override val inputNames: List[String] = List("input")
  /**
   * The single output port carries an empty name.
   */
  override val outputNames: List[String] = List("")

  /**
   * No reshaping happens, so whatever descriptors come in are returned as the outputs.
   */
  override protected def calcOutTensorDescs(): IndexedSeq[TensorDesc] = inTensorDescs

  override def clone(
      newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
      newOutTensorInfo: IndexedSeq[TensorOutInfo] = outTensorInfo,
      newId: String = id,
      newBreadcrumbsOpt: Option[Breadcrumbs]): Abs = {
    new Abs(newId, newInTensorDescs, newOutTensorInfo, newBreadcrumbsOpt)
  }
}

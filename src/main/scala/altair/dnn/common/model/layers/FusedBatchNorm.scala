/*
 * Describes a fused batch-normalisation layer as a graph node: it names each input by position,
 * passes the first input's tensor description through as its only output, and carries epsilon
 * unchanged into copies made by clone.
 */
package altair.dnn.common.model.layers

import altair.dnn.common.tensor.{TensorDesc, TensorOutInfo}

class FusedBatchNorm(id: String,
                     val epsilon: Double,
                     inTensorDescs: IndexedSeq[TensorDesc] = IndexedSeq(),
                     outTensorInfo: IndexedSeq[TensorOutInfo] = IndexedSeq(),
                     override val breadcrumbsOpt: Option[Breadcrumbs] = None)
    extends Layer(id, inTensorDescs, outTensorInfo) {

  /**
   * One name per input shape; for example, three inputs give i0, i1 and i2.
   */
  override val inputNames = (0 until inShapes.size).map(i => s"i$i").toList
  override val outputNames: List[String] = List("")

  protected def calcOutTensorDescs(): IndexedSeq[TensorDesc] = {
    // Output shape equals the first input's, and an empty input list makes head throw.
    IndexedSeq(inTensorDescs.head)
  }

  override def clone(newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
                     newOutTensorInfo: IndexedSeq[TensorOutInfo] =
                       outTensorInfo,
                     newId: String = id,
                     newBreadcrumbsOpt: Option[Breadcrumbs]): FusedBatchNorm = {
    new FusedBatchNorm(newId,
                       epsilon,
                       newInTensorDescs,
                       newOutTensorInfo,
                       newBreadcrumbsOpt)
  }
}

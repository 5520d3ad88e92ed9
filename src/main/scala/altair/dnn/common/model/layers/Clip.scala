package altair.dnn.common.model.layers

import altair.dnn.common.tensor._

/**
  * The clip layer applies lower and upper limits on the input
  *
  * @param id           A unique identifier for this Layer.
  * @param minValue     Minimum value
  * @param maxValue     Maximum value
  * @param inTensorDescs All the input tensor descriptions
  * @param outTensorInfo All the hardcoded output tensor info
  * @param breadcrumbsOpt  An optional slot to put breadcrumb metadata
  */
class Clip(id: String,
           val minValue: Float,
           val maxValue: Float,
           inTensorDescs: IndexedSeq[TensorDesc] = IndexedSeq(),
           outTensorInfo: IndexedSeq[TensorOutInfo] = IndexedSeq(),
           override val breadcrumbsOpt: Option[Breadcrumbs] = None)
    extends Layer(id, inTensorDescs, outTensorInfo)
    with ElementwiseLayer {
  // NaN bounds also fail this check, since any comparison with NaN is false. Equal bounds are
  // allowed.
  layerRequire(minValue <= maxValue, s"minValue should not exceed maxValue, got minValue=$minValue / maxValue=$maxValue")

  /**
   * Clipping is elementwise, so each output keeps its input's shape and qtype.
   */
  override def calcOutTensorDescs(): IndexedSeq[TensorDesc] = inTensorDescs
  override val inputNames: List[String]                     = List("input")
  override val outputNames: List[String]                    = List("")

  override def clone(newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
                     newOutTensorInfo: IndexedSeq[TensorOutInfo] = outTensorInfo,
                     newId: String = id,
                     newBreadcrumbsOpt: Option[Breadcrumbs]): Clip =
    // The clip bounds are always carried over. Only the descriptions, id and breadcrumbs can
    // change.
    new Clip(newId, minValue, maxValue, newInTensorDescs, newOutTensorInfo, newBreadcrumbsOpt)
}

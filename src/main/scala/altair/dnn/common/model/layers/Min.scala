/*
 * Describes an element-wise minimum layer over any number of inputs, whose output shape comes from
 * the broadcasting rules in calcShape; clone rebuilds it with replaced descriptors, id or
 * breadcrumbs.
 */
package altair.dnn.common.model.layers

import altair.dnn.common.tensor.{TensorDesc, TensorOutInfo}

class Min(
           id: String,
           inTensorDescs: IndexedSeq[TensorDesc] = IndexedSeq(),
           outTensorInfo: IndexedSeq[TensorOutInfo] = IndexedSeq(),
           breadcrumbsOpt: Option[Breadcrumbs] = None
         ) extends Layer(
  id, inTensorDescs, outTensorInfo, breadcrumbsOpt
) with BroadcastingSupportLayer {

  /**
   * One name per input shape, e.g. three inputs give i0, i1, i2.
   */
  override val inputNames: List[String] = (0 until inShapes.size).map(i => s"i$i").toList
  override val outputNames: List[String] = List("")

  override protected def calcOutTensorDescs(): IndexedSeq[TensorDesc] = calcShape()

  override def clone(
             newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
             newOutTensorInfo: IndexedSeq[TensorOutInfo] = outTensorInfo,
             newId: String = id,
             newBreadcrumbsOpt: Option[Breadcrumbs] = breadcrumbsOpt
           ): Min = {
    new Min(newId, newInTensorDescs, newOutTensorInfo, newBreadcrumbsOpt)
  }
}

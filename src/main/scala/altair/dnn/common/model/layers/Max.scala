/*
 * Declares a layer with any number of inputs whose output tensor description comes from calcShape
 * in BroadcastingSupportLayer. The layer itself adds only input naming and copying.
 */
package altair.dnn.common.model.layers

import altair.dnn.common.tensor.{TensorDesc, TensorOutInfo}

class Max(id : String,
         inTensorDescs : IndexedSeq[TensorDesc] = IndexedSeq(),
         outTensorInfo: IndexedSeq[TensorOutInfo] = IndexedSeq(),
         breadcrumbsOpt: Option[Breadcrumbs] = None) extends Layer(id, inTensorDescs, outTensorInfo, breadcrumbsOpt)
  with BroadcastingSupportLayer {

  override protected def calcOutTensorDescs(): IndexedSeq[TensorDesc] = calcShape()

  /**
   * One name per incoming shape (i0, i1, …), so the name count follows the shapes the layer was
   * built with.
   */
  override val inputNames: List[String] = (0 until inShapes.size).map(i => s"i$i").toList
  override val outputNames: List[String] = List("")

  override def clone(newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
            newOutTensorInfo: IndexedSeq[TensorOutInfo] = outTensorInfo,
            newId : String = id,
            newBreadcrumbsOpt: Option[Breadcrumbs] = breadcrumbsOpt): Max =
    // Copies keep this layer's breadcrumbs by default.
    new Max(newId, newInTensorDescs, newOutTensorInfo, newBreadcrumbsOpt)

}

/*
 * Declares a layer over any number of inputs whose output descriptors come from the mixed-in
 * broadcasting shape calculation, with clone as the way to get a modified copy.
 */
package altair.dnn.common.model.layers

import altair.dnn.common.tensor.{TensorDesc, TensorOutInfo}

class Sub(id: String,
          inTensorDescs: IndexedSeq[TensorDesc] = IndexedSeq(),
          outTensorInfo: IndexedSeq[TensorOutInfo] = IndexedSeq(),
          override val breadcrumbsOpt: Option[Breadcrumbs] = None)
    extends Layer(id, inTensorDescs, outTensorInfo)
    with BroadcastingSupportLayer {

  /**
   * One name per input shape, numbered from zero: three inputs give i0, i1 and i2.
   */
  override val inputNames: List[String] = (0 until inShapes.size).map("i" + _).toList
  override val outputNames: List[String] = List("")

  override protected def calcOutTensorDescs(): IndexedSeq[TensorDesc] = calcShape()
  /**
   * newBreadcrumbsOpt has no default here, so every caller must pass it.
   */
  override def clone(newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
                     newOutTensorInfo: IndexedSeq[TensorOutInfo] = outTensorInfo,
                     newId: String = id,
                     newBreadcrumbsOpt: Option[Breadcrumbs]): Sub = {
    new Sub(newId, newInTensorDescs, newOutTensorInfo, newBreadcrumbsOpt)
  }

}

/*
 * Declares a layer with any number of inputs and one unnamed output whose descriptors come from
 * calcShape of BroadcastingSupportLayer. It passes breadcrumbsOpt on to the Layer constructor.
 */
package altair.dnn.common.model.layers

import altair.dnn.common.tensor.{TensorDesc, TensorOutInfo}

class Equal(id: String, inTensorDescs: IndexedSeq[TensorDesc] = IndexedSeq(),
            outTensorInfo: IndexedSeq[TensorOutInfo] = IndexedSeq(),
            override val breadcrumbsOpt: Option[Breadcrumbs] = None)
  extends Layer(id, inTensorDescs, outTensorInfo, breadcrumbsOpt) with BroadcastingSupportLayer {

  /**
   * Inputs are named by position from inShapes, so three inputs become i0, i1 and i2.
   */
  override val inputNames: List[String] = (0 until inShapes.size).map(i => s"i$i").toList

  override val outputNames: List[String] = List("")

  override protected def calcOutTensorDescs(): IndexedSeq[TensorDesc] = calcShape()

  /**
   * Every parameter defaults to the current value, so clone() with no arguments copies the layer
   * as it stands.
   */
  override def clone(newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
                     newOutTensorInfo: IndexedSeq[TensorOutInfo] = outTensorInfo,
                     newId: String = id, newBreadcrumbsOpt: Option[Breadcrumbs] = breadcrumbsOpt) =
    new Equal(newId, newInTensorDescs, newOutTensorInfo, newBreadcrumbsOpt)
}

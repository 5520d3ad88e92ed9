/*
 * Declares a layer with any number of inputs, named by position, and one unnamed output. Its
 * output descriptors come from calcShape of BroadcastingSupportLayer, and clone rebuilds the layer
 * with any constructor argument replaced.
 */
package altair.dnn.common.model.layers

import altair.dnn.common.tensor._

class Div(id: String, inTensorDescs: IndexedSeq[TensorDesc] = IndexedSeq(),
          outTensorInfo: IndexedSeq[TensorOutInfo] = IndexedSeq(),
          override val breadcrumbsOpt: Option[Breadcrumbs] = None)
  extends Layer(id, inTensorDescs, outTensorInfo) with BroadcastingSupportLayer {

  /**
   * There is one name per input shape, so two inputs give List("i0", "i1").
   */
  override val inputNames: List[String] = (0 until inShapes.size).map(i => s"i$i").toList

  override val outputNames: List[String] = List("")

  protected def calcOutTensorDescs(): IndexedSeq[TensorDesc] = calcShape()

  /**
   * newBreadcrumbsOpt has no default, so every call to clone must pass it.
   */
  override def clone(newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
                     newOutTensorInfo: IndexedSeq[TensorOutInfo] = outTensorInfo,
                     newId: String = id,
                     newBreadcrumbsOpt: Option[Breadcrumbs]) =
    new Div(newId, newInTensorDescs, newOutTensorInfo, newBreadcrumbsOpt)
}

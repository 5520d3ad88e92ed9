/*
 * A multi-input layer whose output descriptors come from the broadcasting mixin's calcShape; clone
 * rebuilds it with any constructor field replaced.
 */
package altair.dnn.common.model.layers

import altair.dnn.common.tensor.{TensorDesc, TensorOutInfo}

class Add(
    id: String,
    inTensorDescs: IndexedSeq[TensorDesc] = IndexedSeq.empty[TensorDesc],
    outTensorInfo: IndexedSeq[TensorOutInfo] = IndexedSeq.empty[TensorOutInfo],
    override val breadcrumbsOpt: Option[Breadcrumbs] = None)
    extends Layer(id, inTensorDescs, outTensorInfo)
    with BroadcastingSupportLayer {

  /**
   * Input port names follow position in inShapes: three inputs give i0, i1, i2, and no inputs give
   * an empty list.
   */
  override val inputNames: List[String] = (0 until inShapes.size).map(i => s"i$i").toList
  override val outputNames: List[String] = List("")

  protected def calcOutTensorDescs(): IndexedSeq[TensorDesc] = {
    calcShape()
  }

  override def clone(
      newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
      newOutTensorInfo: IndexedSeq[TensorOutInfo] = outTensorInfo,
      newId: String = id,
      newBreadcrumbsOpt: Option[Breadcrumbs]): Add = {
    new Add(newId, newInTensorDescs, newOutTensorInfo, newBreadcrumbsOpt)
  }
}

/*
 * Describes an element-wise multiplication layer over any number of inputs; its output descriptor
 * is the broadcast shape from calcShape, and clone returns a fresh Mul with the given descriptors,
 * id and breadcrumbs.
 */
package altair.dnn.common.model.layers

import altair.dnn.common.tensor.{TensorDesc, TensorOutInfo}

class Mul(
           id: String,
           inTensorDescs: IndexedSeq[TensorDesc] = IndexedSeq(),
           outTensorInfo: IndexedSeq[TensorOutInfo] = IndexedSeq(),
           override val breadcrumbsOpt: Option[Breadcrumbs] = None
         ) extends Layer(
  id, inTensorDescs, outTensorInfo, breadcrumbsOpt
) with BroadcastingSupportLayer {

  /**
   * Input names follow the input count: two inputs yield i0 and i1.
   */
  override val inputNames: List[String] = (0 until inShapes.size).map(i => s"i$i").toList
  override val outputNames: List[String] = List("")

  override protected def calcOutTensorDescs(): IndexedSeq[TensorDesc] = calcShape()

  override def clone(
             newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
             newOutTensorInfo: IndexedSeq[TensorOutInfo] = outTensorInfo,
             newId: String = id,
             newBreadcrumbsOpt: Option[Breadcrumbs] = breadcrumbsOpt
           ): Mul = {
    new Mul(newId, newInTensorDescs, newOutTensorInfo, newBreadcrumbsOpt)
  }
}

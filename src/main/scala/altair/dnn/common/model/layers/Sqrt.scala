/*
 * Describes a shape-preserving layer whose output descriptions are the input descriptions returned
 * unchanged. It has one input name per input shape and a single unnamed output, and clone rebuilds
 * it with new descriptions, id or breadcrumbs.
 */
package altair.dnn.common.model.layers

import altair.dnn.common.tensor.{TensorDesc, TensorOutInfo}

class Sqrt(id: String,
            inTensorDescs: IndexedSeq[TensorDesc] = IndexedSeq(),
           outTensorInfo: IndexedSeq[TensorOutInfo] = IndexedSeq(),
           override val breadcrumbsOpt: Option[Breadcrumbs] = None)
  extends Layer(id, inTensorDescs, outTensorInfo) {

  /**
   * Names follow input position, so two inputs are named "i0" and "i1".
   */
  override val inputNames: List[String] = (0 until inShapes.size).map(i => s"i$i").toList
  override val outputNames: List[String] = List("")

  override protected def calcOutTensorDescs(): IndexedSeq[TensorDesc] = {
    inTensorDescs
  }

  override def clone(newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
                     newOutTensorInfo: IndexedSeq[TensorOutInfo] = outTensorInfo,
                     newId: String = id,
                     newBreadcrumbsOpt: Option[Breadcrumbs]): Sqrt = new Sqrt(newId, newInTensorDescs, newOutTensorInfo, newBreadcrumbsOpt)
}

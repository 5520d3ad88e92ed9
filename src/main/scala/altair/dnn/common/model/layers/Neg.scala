/*
 * Describes a layer whose output descriptions are exactly its input descriptions, with inputs
 * named by position and one unnamed output; clone rebuilds it with new descriptors, id or
 * breadcrumbs.
 */
package altair.dnn.common.model.layers

import altair.dnn.common.tensor.{TensorDesc, TensorOutInfo}

import collection.immutable.IndexedSeq

class Neg(
           id: String,
           inTensorDescs: IndexedSeq[TensorDesc] = IndexedSeq.empty,
           outTensorInfo: IndexedSeq[TensorOutInfo] = IndexedSeq.empty,
           override val breadcrumbsOpt: Option[Breadcrumbs] = None,
         ) extends Layer(id, inTensorDescs, outTensorInfo) {

  /**
   * Builds one name per input shape, so three inputs give i0, i1 and i2.
   */
  override val inputNames: List[String] = (0 until inShapes.size).map(i => s"i${i}").toList
  override val outputNames: List[String] = List("")

  /**
   * Shapes and descriptions pass through unchanged, so the output matches the input.
   */
  override protected def calcOutTensorDescs(): IndexedSeq[TensorDesc] = inTensorDescs

  override def clone(
                      newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
                      newOutTensorInfo: IndexedSeq[TensorOutInfo] = outTensorInfo,
                      newId: String = id,
                      newBreadcrumbsOpt: Option[Breadcrumbs],
                    ): Neg = new Neg(newId, newInTensorDescs, newOutTensorInfo, newBreadcrumbsOpt)
}

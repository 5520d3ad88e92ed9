/*
 * Declares an activation layer that carries an extra addValue constant and passes its input
 * descriptors straight through as outputs; clone and withAddValue each build a new layer instead
 * of changing this one.
 */
package altair.dnn.common.model.layers

import altair.dnn.common.tensor.{TensorDesc, TensorOutInfo}

class Swish(id: String,
            override val addValue: Double = 0,
            inTensorDescs: IndexedSeq[TensorDesc] = IndexedSeq(),
            outTensorInfo: IndexedSeq[TensorOutInfo] = IndexedSeq(),
            override val breadcrumbsOpt: Option[Breadcrumbs] = None)
    extends Activation(id, inTensorDescs, outTensorInfo, breadcrumbsOpt)
    with AddValueLayer {

  override val inputNames: List[String] = List("input")
  override val outputNames: List[String] = List("")

  /**
   * Output shape equals input shape.
   */
  override protected def calcOutTensorDescs(): IndexedSeq[TensorDesc] =
    inTensorDescs
  override def clone(newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
                     newOutTensorInfo: IndexedSeq[TensorOutInfo] = outTensorInfo,
                     newId: String = id,
                     newBreadcrumbsOpt: Option[Breadcrumbs] = breadcrumbsOpt): Swish = {
    // addValue is copied from this instance because clone has no parameter for it.
    new Swish(newId, addValue, newInTensorDescs, newOutTensorInfo, newBreadcrumbsOpt)
  }

  /**
   * Keeps every other field, so withAddValue(1.0) on a layer holding 0 yields an otherwise
   * identical layer holding 1.0.
   */
  override def withAddValue(addValue: Double): Swish = {
    new Swish(id, addValue, inTensorDescs, outTensorInfo, breadcrumbsOpt)
  }
}

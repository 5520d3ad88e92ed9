package altair.dnn.common.model.layers

import altair.dnn.common.tensor.{TensorDesc, TensorOutInfo}

/**
 * Cos layer which computes the cos of the tensor.
 *
 * @param id The name of the layer
 * @param inTensorDescs  The sequence of input tensor definitions
 * @param outTensorInfo  The sequence of output tensor information
 * @param breadcrumbsOpt Optional breadcrumbs annotation
 */
class Cos(id: String,
          inTensorDescs: IndexedSeq[TensorDesc] = IndexedSeq(),
          outTensorInfo: IndexedSeq[TensorOutInfo] = IndexedSeq(),
          override val breadcrumbsOpt: Option[Breadcrumbs] = None)
  extends Activation(id, inTensorDescs, outTensorInfo) {

  override val inputNames: List[String] = List("input")
  override val outputNames: List[String] = List("")

  /**
   * Cos works element by element, so each output descriptor is just the matching input descriptor,
   * passed through unchanged.
   */
  override protected def calcOutTensorDescs(): IndexedSeq[TensorDesc] = inTensorDescs

  /**
   * Breadcrumbs have no default and must always be passed; the other arguments default to this
   * layer's current values.
   */
  override def clone(newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
                     newOutTensorInfo: IndexedSeq[TensorOutInfo] = outTensorInfo,
                     newId: String = id,
                     newBreadcrumbsOpt: Option[Breadcrumbs]): Cos =
    new Cos(newId, newInTensorDescs, newOutTensorInfo, newBreadcrumbsOpt)
}

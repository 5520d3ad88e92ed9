/*
 * Gathers values from the data input at positions given by the indices input, along the layer's
 * axis. The output gets its shape from the indices descriptor and its qtype from the data
 * descriptor. `clone` keeps the current axis, while `cloneWithAxis` builds the same layer with a
 * new one.
 */
package altair.dnn.common.model.layers

import altair.dnn.common.tensor.{TensorDesc, TensorOutInfo}

class TopKGather(
    id: String,
    override val axis: Int,
    inTensorDescs: IndexedSeq[TensorDesc] = IndexedSeq(),
    outTensorInfo: IndexedSeq[TensorOutInfo] = IndexedSeq(),
    override val breadcrumbsOpt: Option[Breadcrumbs] = None
) extends Layer(
      id,
      inTensorDescs,
      outTensorInfo,
      breadcrumbsOpt
    )
    with AxisLayer {
  /**
   * Input order matters: descriptor 0 is the data and descriptor 1 is the indices, as
   * `calcOutTensorDescs` reads them.
   */
  override val inputNames = List("input", "indices")
  override val outputNames = List("")

  override def clone(newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
                     newOutTensorInfo: IndexedSeq[TensorOutInfo] = outTensorInfo,
                     newId: String = id,
                     newBreadcrumbsOpt: Option[Breadcrumbs]) =
    new TopKGather(newId, axis, newInTensorDescs, newOutTensorInfo, newBreadcrumbsOpt)

  override def cloneWithAxis(newAxis: Int,
                             newInTensorDescs: IndexedSeq[TensorDesc],
                             newOutTensorInfo: IndexedSeq[TensorOutInfo],
                             newId: String,
                             newBreadcrumbsOpt: Option[Breadcrumbs]): Layer with AxisLayer =
    new TopKGather(newId, newAxis, newInTensorDescs, newOutTensorInfo, newBreadcrumbsOpt)

  // output takes the shape of the indices input and the type of the data input
  override protected def calcOutTensorDescs(): IndexedSeq[TensorDesc] = {
    // Needs at least two input descriptors. For example, data [8,100] with indices [8,5] gives an
    // output of [8,5] with the data's qtype.
    IndexedSeq(TensorDesc(shape = inTensorDescs(1).shape, _qtype = inTensorDescs.head.qtype))
  }
}

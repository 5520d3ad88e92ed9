/*
 * Defines a batch-normalization layer with the positional inputs x, a and b and an axis that
 * defaults to -1. Through AxisLayer, that default resolves to the input's last dimension. The
 * output descriptor copies the first input's descriptor. One clone keeps the axis and the other
 * replaces it, and both keep the input order.
 */
package altair.dnn.common.model.layers
import altair.dnn.common.tensor.{TensorDesc, TensorOutInfo}

class BatchNorm(name: String,
                val axis: Int = -1,
                inTensorDescs: IndexedSeq[TensorDesc] = IndexedSeq(),
                outTensorInfo: IndexedSeq[TensorOutInfo] = IndexedSeq(),
                override val breadcrumbsOpt: Option[Breadcrumbs] = None)
    extends Layer(name, inTensorDescs, outTensorInfo, breadcrumbsOpt)
    with AxisLayer {
  /**
   * These are lazy positional aliases that follow inputNames, so x is inputs(0), a is inputs(1)
   * and b is inputs(2).
   */
  lazy val x = input
  lazy val a = inputs(1)
  lazy val b = inputs(2)
  lazy val out = output

  override val inputNames = List("x", "a", "b")

  override protected def calcOutTensorDescs() = {
    // The output has the same shape as x. With the default empty inTensorDescs, head throws, so at
    // least one descriptor must be set before this runs.
    IndexedSeq(inTensorDescs.head)
  }

  override val outputNames: List[String] = List("")

  override def clone(newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
                     newOutTensorInfo: IndexedSeq[TensorOutInfo] = outTensorInfo,
                     newId: String = id,
                     newBreadcrumbsOpt: Option[Breadcrumbs] = breadcrumbsOpt) =
    new BatchNorm(newId, axis, newInTensorDescs, newOutTensorInfo, newBreadcrumbsOpt)

  def cloneWithAxis(newAxis: Int,
                    newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
                    newOutTensorInfo: IndexedSeq[TensorOutInfo] = outTensorInfo,
                    newId: String = id,
                    newBreadcrumbsOpt: Option[Breadcrumbs] = breadcrumbsOpt): Layer with AxisLayer =
    // Everything is copied except the axis, so dim is resolved again against the new layer's input
    // rank.
    new BatchNorm(newId, newAxis, newInTensorDescs, newOutTensorInfo, newBreadcrumbsOpt)
}

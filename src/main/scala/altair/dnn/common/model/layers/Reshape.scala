/*
 * Declares a reshape layer whose output shape comes from calcOutShape on the first input shape and
 * newShape, with the quantization type read from the first outTensorInfo entry. verifyShapes
 * rejects shapes whose element counts differ, and clone keeps newShape.
 */
package altair.dnn.common.model.layers

import altair.dnn.common.model.math.ShapesMath
import altair.dnn.common.tensor.{ShapeScala, TensorDesc, TensorOutInfo}
import altair.dnn.common.tiling.model.Global

class Reshape(id: String,
              val newShape: ShapeScala,
              inTensorDescs: IndexedSeq[TensorDesc] = IndexedSeq(),
              outTensorInfo: IndexedSeq[TensorOutInfo] = IndexedSeq(),
              override val breadcrumbsOpt: Option[Breadcrumbs] = None)
  extends Layer(id, inTensorDescs, outTensorInfo, breadcrumbsOpt) with Global with Scratch {
  override val inputNames = List("a")
  override val outputNames = List("")
  override val debugVisData: String = s"new_shape(${newShape.mkString(";")})"
  override protected def calcOutTensorDescs(): IndexedSeq[TensorDesc] = {
    val outShape = Reshape.calcOutShape(inShapes, newShape)
    // head throws if outTensorInfo is empty, so at least one output info must exist before
    // descriptors are computed.
    IndexedSeq(TensorDesc(outShape, outTensorInfo.head.qtype))
  }

  override def verifyShapes(): Option[String] = {
    // Input (2,6) reshaped to (3,4) passes, both holding 12 elements; (2,6) to (5,2) returns the
    // message.
    if (inputShape.product != outShape.product) {
      Some(s"product of input shape size $inputShape not equal to product of output shape $outShape")
    } else {
      None
    }
  }
  override def clone(newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
                     newOutTensorInfo: IndexedSeq[TensorOutInfo] = outTensorInfo,
                     newId: String = id,
                     newBreadcrumbsOpt: Option[Breadcrumbs]): Reshape = {
    new Reshape(
      newId,
      newShape,
      inTensorDescs = newInTensorDescs,
      outTensorInfo = newOutTensorInfo,
      breadcrumbsOpt = newBreadcrumbsOpt
    )
  }
}
object Reshape {
  def calcOutShape(inShapes: IndexedSeq[ShapeScala], reshape: ShapeScala): ShapeScala = {
    ShapesMath.calcReshapeOutShape(inShapes.head, reshape)
  }
}

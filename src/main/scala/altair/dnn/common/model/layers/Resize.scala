/*
 * Describes a layer that resizes one input tensor by replacing its height and width axes with a
 * requested size and leaving every other axis unchanged. The data format gives the H and W axis
 * positions. An input with four axes is treated as having a leading batch axis, so both positions
 * move up by one. The method string is only stored and passed on by clone; the shape calculation
 * never reads it.
 */
package altair.dnn.common.model.layers

import altair.dnn.common.model.layers.DataFormatScala._
import altair.dnn.common.tensor.{ShapeScala, TensorDesc, TensorOutInfo}
import altair.dnn.common.tiling.model.Global
import uni.model.model.uni.layer.DataFormat

class Resize(id : String,
             val newSize: List[Int],
             val method: String,
             val dataFormat: DataFormat,
             inTensorDescs: IndexedSeq[TensorDesc] = IndexedSeq[TensorDesc](),
             outTensorInfo: IndexedSeq[TensorOutInfo] = IndexedSeq[TensorOutInfo](),
             override val breadcrumbsOpt : Option[Breadcrumbs] = None)
    extends Layer(id, inTensorDescs, outTensorInfo) with Global with Scratch with DataFormatLayer {

  /**
   * Only the descriptors, id and breadcrumbs can change; newSize, method and dataFormat always
   * carry over. newBreadcrumbsOpt has no default, so every caller must pass it.
   */
  def clone(newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
            newOutTensorInfo: IndexedSeq[TensorOutInfo] = outTensorInfo,
            newId: String = id, newBreadcrumbsOpt: Option[Breadcrumbs]): Resize =
    new Resize(newId, newSize, method, dataFormat, newInTensorDescs,
      newOutTensorInfo, newBreadcrumbsOpt)

  /**
   * Being lazy, it reads inputShape on first use rather than at construction. Any rank other than
   * 4 uses the format's axis positions unshifted.
   */
  lazy val hasBatchAxis = inputShape.size == 4

  override val inputNames: List[String] = List("input")
  override val outputNames: List[String] = List("")

  /** Replaces the H and W axes of the input shape with the requested size;
   * with a batch axis present the axes are shifted by one */
  override def calcOutTensorDescs(): IndexedSeq[TensorDesc] = {

    // A one-element list such as List(64) fails here instead of being used for both axes, which
    // head and last would otherwise both return.
    layerRequire(newSize.size == 2, s"Resize must be of size 2 (outputH, outputW) but instead got: $newSize")

    val outShape = if (hasBatchAxis) {
      // Example: with hAxis 0, wAxis 1 and newSize List(32, 48), shape [1,10,20,3] becomes
      // [1,32,48,3].
      inputShape.replaceElem(dataFormat.hAxis + 1, newSize.head).replaceElem(dataFormat.wAxis + 1, newSize.last)
    } else {
      inputShape.replaceElem(dataFormat.hAxis, newSize.head).replaceElem(dataFormat.wAxis, newSize.last)
    }
    IndexedSeq(TensorDesc(ShapeScala(outShape)))
  }

}

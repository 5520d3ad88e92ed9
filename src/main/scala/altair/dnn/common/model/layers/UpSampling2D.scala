/*
 * Declares a layer that resizes the height and width of its input to the fixed sizes in newSize,
 * accepting only bilinear resizing. The output description is derived from the input shape by
 * replacing the height and width entries. The data format locates those entries, shifted by one
 * when a batch axis leads.
 */
package altair.dnn.common.model.layers

import altair.dnn.common.tensor.TensorOutInfo
import altair.dnn.common.model.layers.DataFormatScala.DataFormatOps
import altair.dnn.common.tensor.TensorDesc
import altair.dnn.common.tensor.ShapeScala
import altair.dnn.common.tiling.model.Global
import uni.model.model.uni.layer.DataFormat

class UpSampling2D (id: String,
                    val newSize: List[Int],
                    method: String,
                    val dataFormat: DataFormat,
                    inTensorDescs: IndexedSeq[TensorDesc] = IndexedSeq[TensorDesc](),
                    outTensorInfo: IndexedSeq[TensorOutInfo] = IndexedSeq[TensorOutInfo](),
                    override val breadcrumbsOpt: Option[Breadcrumbs] = None)
                    extends Layer(id, inTensorDescs, outTensorInfo) with Global with Scratch with DataFormatLayer {
  // Any other method fails at construction, before shapes are ever computed.
  assert(method == ResizeMethods.bilinear, s"expected resize method to be ${ResizeMethods.bilinear}, got $method instead.")

  /**
   * Layers define their own input names
   */
  override val inputNames: List[String] = List[String]("input")

  /**
   * Layers define their own output names
   */
  override val outputNames: List[String] = List("")

  /**
   * Whether the input shape carries a leading batch axis (rank 4).
   */
  lazy val hasBatchAxis: Boolean = inputShape.size == 4

  override protected def calcOutTensorDescs(): IndexedSeq[TensorDesc] = {
    // newSize.head is read as height and newSize.last as width, so exactly two entries are
    // required.
    layerRequire(newSize.size == 2,
      s"UpSampling2D must be of size 2 (outputH, outputW) but instead got: $newSize")

    // The data format axes count without batch, so rank 4 adds one. For example, with hAxis 0 and
    // wAxis 1, input [1, 8, 8, 3] and newSize [16, 24] give [1, 16, 24, 3].
    val outShape = if (hasBatchAxis) {
      inputShape.replaceElem(dataFormat.hAxis + 1, newSize.head)
        .replaceElem(dataFormat.wAxis + 1, newSize.last)
    } else {
      inputShape.replaceElem(dataFormat.hAxis, newSize.head)
        .replaceElem(dataFormat.wAxis, newSize.last)
    }
    IndexedSeq(TensorDesc(ShapeScala(outShape)))
  }

  override def clone(newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
                     newOutTensorInfo: IndexedSeq[TensorOutInfo] = outTensorInfo,
                     newId: String = id,
                     newBreadcrumbsOpt: Option[Breadcrumbs]): UpSampling2D = {
    // Size, method and data format carry over unchanged, and only the descriptions, id and
    // breadcrumbs vary.
    new UpSampling2D(newId, newSize, method, dataFormat, newInTensorDescs, newOutTensorInfo, newBreadcrumbsOpt)
  }
}

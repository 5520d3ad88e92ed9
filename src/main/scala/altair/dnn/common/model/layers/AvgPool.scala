/*
 * Computes the output shape of an average-pooling layer and rebuilds the layer with new
 * descriptors or a new padding mask. An optional leading batch axis is removed first. A CHW shape
 * is reordered to HWC so that ShapesMath.outShape can derive the pooled shape from cfg. The result
 * is then reordered back to the layer's data format, and the batch axis is restored.
 */
package altair.dnn.common.model.layers

import altair.dnn.common.tensor.Tensor.valtoIndexedSeq
import altair.dnn.common.tensor.{
  ShapeScala,
  TensorDesc,
  TensorOutInfo
}
import altair.dnn.common.tiling.model.Windowed
import altair.dnn.common.model.math.ShapesMath
import helpers.{Cfg2d, PaddingMask}
import uni.model.model.uni.layer.DataFormat

class AvgPool(id: String,
              val cfg: Cfg2d,
              val dataFormat: DataFormat,
              inTensorDescs: IndexedSeq[TensorDesc] = IndexedSeq(),
              outTensorInfo: IndexedSeq[TensorOutInfo] = IndexedSeq(),
              override val breadcrumbsOpt: Option[Breadcrumbs] = None)
    extends Layer(id, inTensorDescs, outTensorInfo, breadcrumbsOpt)
    with Windowed
    with DataFormatLayer {

  override val inputNames = List("input")
  override val outputNames = List("")

  // A rank-4 input carries a leading batch axis
  lazy val hasBatchAxis = inputShape.size == 4

  override protected def calcOutTensorDescs() = {

    // Only rank-4 inputs lose their first axis, so a rank-3 shape goes through as is.
    val noBatchInputShape = if (hasBatchAxis) ShapeScala(inputShape.drop(1)) else inputShape
    val inputAsHwc =
      // Formats other than CHW pass through unchanged, while CHW is reordered to HWC before
      // pooling and back to CHW afterwards.
      if (dataFormat != DataFormat.CHW) noBatchInputShape
      else ChwToHwc.reorderShapeToHWC(noBatchInputShape)

    val outputWithBatch = {
      val calculatedOutShape =
        ShapesMath.outShape(inputAsHwc, cfg)
      val outputInLayout =
        if (dataFormat != DataFormat.CHW) calculatedOutShape
        else HwcToChw.reorderShapeToCHW(calculatedOutShape)
      if (hasBatchAxis)
        // The new leading axis is always 1 and does not copy the input's batch size, so an input
        // of (8, 32, 32, 16) gives an output that starts with 1.
        ShapeScala(1 ++ outputInLayout)
      else outputInLayout
    }

    IndexedSeq(TensorDesc(outputWithBatch))
  }

  override def clone(newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
                     newOutTensorInfo: IndexedSeq[TensorOutInfo] = outTensorInfo,
                     newId: String = id,
                     newBreadcrumbsOpt: Option[Breadcrumbs]) = {
    new AvgPool(newId,
                cfg,
                dataFormat,
                newInTensorDescs,
                newOutTensorInfo,
                newBreadcrumbsOpt)
  }

  /**
   * Only cfg changes, by taking the mask, while the id, format, descriptors and breadcrumbs carry
   * over.
   */
  override def withPaddingMask(paddingMask: PaddingMask): Layer with Windowed = {
    new AvgPool(id, cfg.withPaddingMask(paddingMask), dataFormat, inTensorDescs, outTensorInfo, breadcrumbsOpt)
  }
}

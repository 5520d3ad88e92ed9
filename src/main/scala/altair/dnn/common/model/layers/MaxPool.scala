/*
 * Describes a max-pooling layer whose output shape is derived from its input shape, the window
 * config cfg and the data format. calcOutTensorDescs strips an optional batch axis and moves CHW
 * shapes into HWC, so ShapesMath.outShape always sees HWC. It then restores the layout and a
 * leading 1. clone, withPaddingMask and addPadding never mutate this layer; each builds a new
 * MaxPool, and the padding variants swap in an updated cfg and drop breadcrumbs.
 */
package altair.dnn.common.model.layers

import altair.dnn.common.model.math.ShapesMath
import altair.dnn.common.tensor.{ShapeScala, TensorDesc, TensorOutInfo}
import altair.dnn.common.tensor.Tensor.valtoIndexedSeq
import altair.dnn.common.tiling.model.Windowed
import helpers.{Cfg2d, Pad2dCfg, PaddingMask}
import uni.model.model.uni.layer.DataFormat

class MaxPool(
               id: String,
               val cfg: Cfg2d,
               val dataFormat: DataFormat,
               inTensorDescs: IndexedSeq[TensorDesc] = IndexedSeq(),
               outTensorInfo: IndexedSeq[TensorOutInfo] = IndexedSeq(),
               override val breadcrumbsOpt: Option[Breadcrumbs] = None
             ) extends Layer(id, inTensorDescs, outTensorInfo) with Windowed with DataFormatLayer {

  override val inputNames: List[String] = List("input")
  override val outputNames: List[String] = List("")

  /**
   * Only rank-4 inputs count as batched; a rank-3 shape is taken as a single unbatched sample.
   */
  lazy val hasBatchAxis: Boolean = inputShape.size == 4

  override protected def calcOutTensorDescs(): IndexedSeq[TensorDesc] = {
    val noBatchInputShape = if (hasBatchAxis) { ShapeScala(inputShape.drop(1)) } else { inputShape }

    val inputAsHwc = if (dataFormat != DataFormat.CHW) {
      noBatchInputShape
    } else {
      // For CHW, e.g. [64, 56, 56] becomes [56, 56, 64] before the window math and is reordered
      // back after it.
      ChwToHwc.reorderShapeToHWC(noBatchInputShape)
    }

    val calculatedOutShape = ShapesMath.outShape(inputAsHwc, cfg)

    val outputInLayout = if (dataFormat != DataFormat.CHW) {
      calculatedOutShape
    } else {
      HwcToChw.reorderShapeToCHW(calculatedOutShape)
    }

    // prepend the batch dimension back
    val outputWithBatch = if (hasBatchAxis) {
      // The leading dimension is written as 1 rather than copied from the input's batch size.
      ShapeScala(1 ++ outputInLayout)
    } else {
      outputInLayout
    }

    IndexedSeq(TensorDesc(outputWithBatch))
  }

  /**
   * Copies cfg and dataFormat unchanged; newBreadcrumbsOpt has no default, so every call must
   * supply it.
   */
  override def clone(
             newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
             newOutTensorInfo: IndexedSeq[TensorOutInfo] = outTensorInfo,
             newId: String = id,
             newBreadcrumbsOpt: Option[Breadcrumbs]
           ): MaxPool ={
    new MaxPool(id = newId, cfg = cfg, dataFormat = dataFormat, inTensorDescs = newInTensorDescs,
      outTensorInfo = newOutTensorInfo, breadcrumbsOpt = newBreadcrumbsOpt)
  }

  override def withPaddingMask(paddingMask: PaddingMask): Layer with Windowed = {
    new MaxPool(id = id, cfg = cfg.withPaddingMask(paddingMask), dataFormat = dataFormat,
      inTensorDescs = inTensorDescs, outTensorInfo = outTensorInfo, breadcrumbsOpt = None)
  }

  def addPadding(pad2d: Pad2dCfg): MaxPool = {
    new MaxPool(id = id, cfg = cfg.addPadding(pad2d), dataFormat = dataFormat,
      inTensorDescs = inTensorDescs, outTensorInfo = outTensorInfo, breadcrumbsOpt = None)
  }
}

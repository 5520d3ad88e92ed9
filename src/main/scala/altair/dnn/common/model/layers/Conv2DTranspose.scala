package altair.dnn.common.model.layers
import altair.dnn.common.model.math.ShapesMath
import altair.dnn.common.tensor.{ShapeScala, TensorDesc, TensorOutInfo}
import altair.dnn.common.tiling.model.WindowedWithWeights
import helpers.{Cfg2d, Cfg2dTranspose, Pad2dCfg, PaddingMask}
import uni.model.model.uni.layer.DataFormat
import uni_extensions.common.FeSemantic
import altair.dnn.common.tensor.Tensor._

object Conv2DTranspose {
  /**
   *  The algorithm for Conv2D transpose is adding zeros to the input tensor according to the strides,
   *  e.g. if we have a 2x2x1 tensor:
   *   [[1,2],
   *   [3,4]]
   *   and stride = [3,3] we will get a transformed tensor:
   *   [[1,0,0,2],
   *   [0,0,0,0],
   *   [0,0,0,0],
   *   [3,0,0,4]]
   *   After the transformation a conv2D with the specified parameters is performed on the transformed tensor.
   *   The output shape for conv2dTranspose is the same as we scale the input by the stride.
   * @param inputShape the shape of the input tensor, for example: 20x48x32
   * @return the height and width of the transformed tensor, e.g. if given a shape 20x48x1 and given
   *         dcfg.sh = dcfg.sw = 2, the output shape will be 39x95.
   */
  def calculateTransformedInputShape(inputShape: ShapeScala, dcfg: Cfg2dTranspose): ShapeScala = {
    // Stride minus one zeros go between each adjacent pair and none after the last element, so a
    // stride of 1 leaves the size unchanged and 1 stays 1 for any stride.
    val transformedInputHeight = inputShape(0) + (inputShape(0) - 1) * (dcfg.sh - 1)
    val transformedInputWidth = inputShape(1) + (inputShape(1) - 1) * (dcfg.sw - 1)
    ShapeScala(IndexedSeq(transformedInputHeight, transformedInputWidth))
  }

}

case class Conv2DTranspose(override val id: String,
                           dcfg: Cfg2dTranspose,
                           outPadding: Pad2dCfg,
                           dataFormat: DataFormat,
                           filterLayout: FeSemantic.Semantics,
                           override val inTensorDescs: IndexedSeq[TensorDesc] = IndexedSeq(),
                           override val outTensorInfo: IndexedSeq[TensorOutInfo] = IndexedSeq(),
                           override val breadcrumbsOpt: Option[Breadcrumbs] = None)
    extends Layer(id, inTensorDescs, outTensorInfo)
    with Conv2dLike
    with WindowedWithWeights {

  lazy val cfg: Cfg2d = dcfg.toCfg2d

  lazy val filtersNodeShape = filters.shape
  /**
   * The 4-dim check runs on first access, and it runs only once because the value is lazy.
   */
  lazy val filtersShape = {
    layerRequire(filtersNodeShape.size == 4, s"in $id expecting filter to have 4 dims, instead got ${filtersNodeShape.size}")
    filtersNodeShape
  }

  override val inputNames: List[String] = List("input", "filters", "bias")
  override val outputNames: List[String] = List("")

  lazy val hasBatchAxis = inputShape.size == 4

  override def clone(newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
                     newOutTensorInfo: IndexedSeq[TensorOutInfo] = outTensorInfo,
                     newId: String = id,
                     newBreadcrumbsOpt: Option[Breadcrumbs] = breadcrumbsOpt): Conv2DTranspose =
    Conv2DTranspose(newId,
                    dcfg,
                    outPadding,
                    dataFormat,
                    filterLayout,
                    newInTensorDescs,
                    newOutTensorInfo,
                    newBreadcrumbsOpt)

  override val groups = 1

  override def addPadding(pad2d: Pad2dCfg): Conv2dLike = copy(dcfg = dcfg.addPadding(pad2d))

  /** used to set the padding mask **/
  override def withPaddingMask(paddingMask: PaddingMask): Conv2dLike = copy(dcfg = dcfg.withPaddingMask(paddingMask))

  def withFilterLayout(newFilterLayout: FeSemantic.Semantics) = copy(filterLayout = newFilterLayout)

  override protected def calcOutTensorDescs(): IndexedSeq[TensorDesc] = {
    val calculatedOutShape = if (hasBatchAxis) {
      // The batch axis is removed before the spatial math and put back as size 1, whatever the
      // input batch was.
      1 ++ calcOutShape(ShapeScala(inputShape.drop(1)))
    } else {
      calcOutShape(inputShape)
    }
    IndexedSeq(TensorDesc(ShapeScala(calculatedOutShape)))
  }

  private def calcOutShape(inputShape: ShapeScala): IndexedSeq[Int] = {
    val filtersShapeIn = inputs(1).shape // first index is the input, the second is the filters const
    val filtersShapeHwc =
      if (dataFormat == DataFormat.CHW) ChwToHwc.reorderShapeToHWC(filtersShapeIn)
      else filtersShapeIn

    // The shape math works in HWC order, and the result is reordered back to CHW at the end.
    val inputAsHwc =
      if (dataFormat == DataFormat.CHW) ChwToHwc.reorderShapeToHWC(inputShape)
      else inputShape

    val transformedInputShape = Conv2DTranspose.calculateTransformedInputShape(inputAsHwc, dcfg)
    val windowOutShape = ShapesMath.outShape(transformedInputShape, dcfg.toCfg2d)
    // Only height and width come from the convolution; the channel count is the last filter
    // dimension in HWC order.
    val beforeOutputPad = windowOutShape.take(2) ++ filtersShapeHwc.last
    val outShape = if (outPadding.nonEmpty) {
      // Two zeros are appended so the channel axis is never padded; a 3-dim shape therefore needs
      // exactly four height and width pad values.
      val padsList = outPadding.getPadList.toList ++ IndexedSeq(0, 0)
      val padShape = ShapeScala(beforeOutputPad)
      // A wrong-length pad list falls back to the unpadded shape instead of failing here;
      // verifyShapes reports it.
      if (padsList.length == padShape.length * 2) {
        Pad.calcOutShape(padShape, padsList, id)
      } else {
        // values are illegal - verify shape will catch this
        beforeOutputPad
      }
    } else beforeOutputPad
    if (dataFormat == DataFormat.CHW)
      HwcToChw.reorderShapeToCHW(ShapeScala(outShape))
    else
      outShape
  }

  override def verifyShapes(): Option[String] = {
    val transformedInputShape = Conv2DTranspose.calculateTransformedInputShape(inputShape, dcfg)
    val windowOutShape = ShapesMath.outShape(transformedInputShape, dcfg.toCfg2d)
    val beforeOutputPad = windowOutShape.take(2) ++ filtersShape.last
    val padCheckOpt = if (outPadding.nonEmpty) {
      val padsList = outPadding.getPadList ++ IndexedSeq(0, 0)
      val padShape = ShapeScala(beforeOutputPad)
      if (padsList.length != padShape.length * 2) {
        Some(
          s"$id pads list illegal size, exactly 2 values per dim required." +
            s" instead got pad list:${padsList.toList} while shape is:${inputShape}"
        )
      }
      else {
        None
      }
    } else None

    val inputSizeCheck =
      // Only 3-dim inputs pass, so an input with a batch axis fails verification.
      if(inputShape.size != 3){
        Some(s"expecting input shape size 3, got ${inputShape.size} from $id")
      }
      else {
        None
      }
    LayerUtils.concatVerification(List(padCheckOpt, inputSizeCheck))
  }

  /**
   * @return whether this Conv2DTranspose layer can be replaced
   *         by a simple Conv2D layer instead.
   */
  def replacedByConv2D : Boolean =
    // With unit strides no zeros are inserted, so the transformed input equals the input.
    dcfg.sh == 1 && dcfg.sw == 1
}

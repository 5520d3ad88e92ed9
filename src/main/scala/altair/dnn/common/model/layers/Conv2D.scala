/*
 * Models a 2D convolution layer. The companion object fixes two filter axis orders: HWC-style
 * (KERNEL_H, KERNEL_W, IN_CHANNELS, OUT_CHANNELS) and CHW-style (OUT_CHANNELS, IN_CHANNELS,
 * KERNEL_H, KERNEL_W). It also maps each data format to filter axis indices and decides at
 * construction whether the layer has a scratch buffer. Conv2dLike holds the filter and bias input
 * slots and the expected input semantics shared by convolution-like layers. Conv2D builds its
 * output shape by viewing a CHW input as HWC, applying the window math from cfg, and appending the
 * filter's output channel count. Conv2D.apply and clone compute hasScratch from the input
 * descriptors, while withPaddingMask, addPadding and withFilterLayout carry the existing flag over
 * unchanged.
 */
package altair.dnn.common.model.layers

import altair.dnn.common.model.math.ShapesMath
import altair.dnn.common.tensor.{ShapeScala, TensorDesc, TensorOutInfo}
import altair.dnn.common.tensor.Tensor.valtoIndexedSeq
import altair.dnn.common.tiling.model.WindowedWithWeights
import altair.dnn.common.util.RequireUtils
import altair.dnn.convert.memcalc.api.layers.JConvLayer
import altair.dnn.convert.memcalc.api.JWindowDesc
import dsp.DspLayerAdvisor
import helpers.{Cfg2d, Pad2dCfg, PaddingMask}
import uni.model.model.uni.layer.DataFormat
import uni_extensions.common.FeSemantic
import uni_extensions.common.FeSemantic.Semantics
import DataFormatScala.DataFormatOps
import FeLayout.SemanticsOps

import scala.jdk.CollectionConverters._

object Conv2D {

  import uni_extensions.common.FeSemantic._

  /**
   * Filter axis order used for HWC data. defaultFilterLayout returns it for DataFormat.HWC.
   */
  val inputFiltersExpectedSemantics: Semantics = Semantics.of(KERNEL_H,
                                                              KERNEL_W,
                                                              IN_CHANNELS,
                                                              OUT_CHANNELS
  )

  val chwInputFiltersExpectedSemantics: Semantics = Semantics.of(OUT_CHANNELS,
                                                                 IN_CHANNELS,
                                                                 KERNEL_H,
                                                                 KERNEL_W
  )

  // for each axis of the HWC filter layout - its index in the CHW filter layout
  val filterTranspositionChwToHwc: IndexedSeq[Int] = {
    val oldDimsSemantics = chwInputFiltersExpectedSemantics
    val newDimsSemantics = inputFiltersExpectedSemantics
    // For each HWC axis, looks up where that semantic sits in the CHW order. KERNEL_H→2,
    // KERNEL_W→3, IN_CHANNELS→1 and OUT_CHANNELS→0, giving (2, 3, 1, 0).
    newDimsSemantics.map((semantic: FeSemantic) => oldDimsSemantics.indexOf(semantic)).asScala.toIndexedSeq
  }

  /**
   * hasScratch is derived here rather than passed in. With the default empty inTensorDescs it is
   * false, because hasScratch needs exactly three descriptors.
   */
  def apply(id:                String,
            groups:            Int,
            cfg:               Cfg2d,
            dataFormat:        DataFormat,
            filterLayout:      Semantics,
            inTensorDescs:     IndexedSeq[TensorDesc] = IndexedSeq(),
            outTensorInfo:     IndexedSeq[TensorOutInfo] = IndexedSeq(),
            breadcrumbsOpt:    Option[Breadcrumbs] = None
  ): Conv2D = {
    new Conv2D(id,
               groups,
               cfg,
               Conv2D.hasScratch(id, cfg, groups, inTensorDescs, dataFormat),
               dataFormat,
               filterLayout,
               inTensorDescs,
               outTensorInfo,
               breadcrumbsOpt
    )
  }

  def hasScratch(id: String, cfg: Cfg2d, groups: Int, inputTensorDescs: IndexedSeq[TensorDesc], dataFormat: DataFormat): Boolean = {
    // Answers false unless there are exactly three inputs (input, weights, bias) and the weights
    // have rank at least 3. A two-input layer without bias therefore never reports scratch.
    if (inputTensorDescs.size != 3 || inputTensorDescs(1).shape.rank < 3) false
    else {
      val filterShape = inputTensorDescs(1).shape
      val jWindowDesc =
        new JWindowDesc(cfg.kh, cfg.kw, cfg.sh, cfg.sw, cfg.pl, cfg.pr, cfg.pt, cfg.pb)
      val jConv2D: JConvLayer = new JConvLayer(id, "CONV_TYPE", jWindowDesc, groups, cfg.rh, cfg.rw)
      val filterCoIndex = filterOutChIdx(dataFormat)
      val filterCiIndex = filterInChIdx(dataFormat)
      // Filter channels are read through the data-format indices below, not through any custom
      // filterLayout. For a CHW filter (64, 32, 3, 3), the advisor receives in=32, out=64.
      DspLayerAdvisor.conv2dHasScratch(jConv2D, filterShape(filterCiIndex), filterShape(filterCoIndex))
    }
  }

  /**
   * HWC filters keep OUT_CHANNELS last and CHW filters keep it first. Any other format gets the
   * HWC index.
   */
  def filterOutChIdx(dataFormat: DataFormat): Int = {
    dataFormat match {
      case DataFormat.HWC => 3
      case DataFormat.CHW => 0
      case _              => 3 // todo: throw exception if a new DataFormat had been added
    }
  }

  def filterInChIdx(dataFormat: DataFormat): Int = {
    dataFormat match {
      case DataFormat.HWC => 2
      case DataFormat.CHW => 1
      case _              => 2 // todo: throw exception if a new DataFormat had been added
    }
  }

  def filterKhIdx(dataFormat: DataFormat): Int = {
    dataFormat match {
      case DataFormat.HWC => 0
      case DataFormat.CHW => 2
      case _              => 0 // todo: throw exception if a new DataFormat had been added
    }
  }

  def filterKwIdx(dataFormat: DataFormat): Int = {
    dataFormat match {
      case DataFormat.HWC => 1
      case DataFormat.CHW => 3
      case _              => 1 // todo: throw exception if a new DataFormat had been added
    }
  }

  /**
   * Only HWC and CHW are matched, so any other format raises a scala.MatchError.
   */
  def defaultFilterLayout(dataFormat: DataFormat): Semantics =
    dataFormat match {
      case DataFormat.HWC => Conv2D.inputFiltersExpectedSemantics
      case DataFormat.CHW => Conv2D.chwInputFiltersExpectedSemantics
    }
}

trait Conv2dLike extends Layer with WindowedWithWeights with DataFormatLayer {
  this: Layer =>
  val groups:       Int
  /**
   * Lazy, so the inputs are read only on first use. Weights always occupy slot 1.
   */
  lazy val filters: LayerIn = this.inputs(1)
  /**
   * Null when the layer has only input and weights, so callers must check before using bias.
   */
  lazy val bias:    LayerIn = if (this.inputs.size > 2) this.inputs(2) else null

  val filterLayout: Semantics

  val dataFormat: DataFormat

  def withPaddingMask(paddingMask: PaddingMask): Conv2dLike
  def addPadding(pad2d:            Pad2dCfg):     Conv2dLike

  import uni_extensions.common.FeSemantic._

  /**
   * Truncated to inputNames.size, so a layer with fewer inputs expects fewer semantics. Being
   * lazy, it reads the private vals declared below only after they are initialized.
   */
  override lazy val inputsExpectedSemantics: IndexedSeq[Semantics] = {
    if (dataFormat == DataFormat.CHW)
      IndexedSeq(inputsSemantics, chwInputFiltersExpectedSemantics, biasSemantics).take(inputNames.size)
    else IndexedSeq(inputsSemantics, inputFiltersExpectedSemantics, biasSemantics).take(inputNames.size)
  }
  private val inputsSemantics:               Semantics = Semantics.of(HEIGHT, WIDTH, CHANNELS)
  protected val inputFiltersExpectedSemantics: Semantics = Conv2D.inputFiltersExpectedSemantics
  private val chwInputFiltersExpectedSemantics: Semantics = Conv2D.chwInputFiltersExpectedSemantics
  protected val biasSemantics:               Semantics = Semantics.of(OUT_CHANNELS)

  override val debugVisData: String = s"groups($groups)"

  /**
   * These indices come from filterLayout itself, so they follow a layout set by withFilterLayout.
   * The companion's per-format indices do not.
   */
  def filterOutChIdx: Int = filterLayout.outChIdx
  def filterInChIdx:  Int = filterLayout.inChIdx
  def filterKhIdx:    Int = filterLayout.khIdx
  def filterKwIdx:    Int = filterLayout.kwIdx

  /**
   * Kernel sizes are read through the layout indices. For an HWC filter (3, 5, 16, 32), kh=3 and
   * kw=5.
   */
  lazy val kh: Int = filtersShape(filterKhIdx)
  lazy val kw: Int = filtersShape(filterKwIdx)

}

/**
 * Layer parameters are passed to Layer unchanged. hasScratch is normally supplied by Conv2D.apply
 * rather than chosen by callers.
 */
class Conv2D(id:               String,
             val groups:       Int,
             val cfg:          Cfg2d,
             override val hasScratch:   Boolean,
             override val dataFormat:   DataFormat,
             override val filterLayout: Semantics,
             inTensorDescs:    IndexedSeq[TensorDesc] = IndexedSeq(),
             outTensorInfoWithScratch:       IndexedSeq[TensorOutInfo] = IndexedSeq(),
             breadcrumbsOpt:   Option[Breadcrumbs] = None
) extends Layer(id, inTensorDescs, outTensorInfoWithScratch, breadcrumbsOpt)
  with Conv2dLike
    with WindowedWithWeights {

  override val inputNames:  List[String] = List("input", "weights", "bias")
  override val outputNames: List[String] = List("")

  override protected def calcOutTensorDescs(): IndexedSeq[TensorDesc] = {
    // Fails early with an explicit message instead of the bare index error that inputs(0) would
    // raise.
    if (inputs.isEmpty) throw new IndexOutOfBoundsException("0 is out of bounds (empty vector) in Conv2D")
    // if has batch - drop it and prepend a batch of size 1 to the result
    val calculatedOutShape: IndexedSeq[Int] = if (hasBatchAxis) {
      valtoIndexedSeq(1) ++ calcOutShape(ShapeScala(inputs(0).shape.drop(1)))
    } else calcOutShape(ShapeScala(inputs(0).shape))
    IndexedSeq(TensorDesc(ShapeScala(calculatedOutShape)))
  }

  private def calcOutShape(inputShape: ShapeScala): IndexedSeq[Int] = {

    // Window math runs on an HWC view, so a CHW input is reordered first and the result is
    // reordered back at the end.
    val inputAsHwc = if (dataFormat == DataFormat.CHW) { // for the calculation we'll think of it as HWC
      ChwToHwc.reorderShapeToHWC(inputShape)
    } else { inputShape }

    val windowOutShape: ShapeScala = ShapesMath.outShape(inputAsHwc, cfg)

    // Output channels are read at the OUT_CHANNELS axis of the filter layout.
    val outCh = filtersShape(filterOutChIdx)
    // Keeps only the spatial height and width from the window math, then appends OUT_CHANNELS of
    // the filter. Window output 16×16 with a 64-output filter gives (16, 16, 64), or (64, 16, 16)
    // for CHW.
    val hwcOut: IndexedSeq[Int] = windowOutShape.take(2) ++ outCh

    if (dataFormat == DataFormat.CHW) { // transpose back to CHW before returning the output shape
      HwcToChw.reorderShapeToCHW(ShapeScala(hwcOut))
    } else { hwcOut }
  }

  /**
   * Enforces a 4-axis filter on first access. Every filter-index lookup goes through here, so a
   * malformed filter fails at its first use.
   */
  lazy val filtersShape: ShapeScala = {
    RequireUtils.requireIntsEqual(
      fid,
      filters.shape.size,
      4,
      s"filtersNodeShape.size error in $id , expected 4 got: ${filters.shape}"
    )
    filters.shape
  }

  /**
   * A rank-4 input shape means a leading batch axis. calcOutTensorDescs strips that axis before
   * computing.
   */
  lazy val hasBatchAxis: Boolean = inputShape.size == 4

  override def verifyShapes(): Option[String] = {

    // Verification accepts only rank-3 input shapes. A rank-4 shape returns this message instead
    // of going on to the channel check.
    if (inputShape.size != 3) Some("expecting input shape size 3, got " + inputShape.size)
    else {
      val inputInCh     = inputShape(dataFormat.chAxis)
      val filtersInCh   = filtersShape(filterInChIdx)
      // Grouped convolution rule: 32 input channels with groups=4 require 8 filter input channels.
      // Any other count yields the message below.
      if (inputInCh != filtersInCh * groups) {
        Some(
          s"Input channels should be a product of filter input channels and number of groups. " +
            s"Input channels = $inputInCh, " +
            s"Filter input channels = $filtersInCh, " +
            s"groups = $groups"
        )
      } else None
    }
  }

  /**
   * Goes through Conv2D.apply, so hasScratch is recomputed from the new descriptors instead of
   * copied.
   */
  override def clone(newInTensorDescs:      IndexedSeq[TensorDesc] = this.inTensorDescs,
                     newOutTensorInfo:      IndexedSeq[TensorOutInfo]    = this.outTensorInfo,
                     newId:                 String                 = this.id,
                     newBreadcrumbsOpt:     Option[Breadcrumbs]    = this.breadcrumbsOpt
  ): Conv2D = {
    Conv2D(newId, groups, cfg, dataFormat, filterLayout, newInTensorDescs, newOutTensorInfo, newBreadcrumbsOpt)
  }

  /**
   * Only the padding mask in cfg changes. hasScratch is copied, not recomputed, even though
   * padding feeds the scratch decision.
   */
  override def withPaddingMask(paddingMask: PaddingMask): Conv2dLike = new Conv2D(
                                                                           this.id,
                                                                           this.groups,
                                                                           this.cfg.withPaddingMask(paddingMask),
                                                                           this.hasScratch,
                                                                           this.dataFormat,
                                                                           this.filterLayout,
                                                                           this.inTensorDescs,
                                                                           this.outTensorInfo,
                                                                           this.breadcrumbsOpt
  )

  /**
   * Extends cfg's padding through Cfg2d.addPadding. As with withPaddingMask, the previous
   * hasScratch is kept.
   */
  override def addPadding(pad2d: Pad2dCfg): Conv2dLike = new Conv2D(
                                                                this.id,
                                                                this.groups,
                                                                this.cfg.addPadding(pad2d),
                                                                this.hasScratch,
                                                                this.dataFormat,
                                                                this.filterLayout,
                                                                this.inTensorDescs,
                                                                this.outTensorInfo,
                                                                this.breadcrumbsOpt
  )

  /**
   * Swaps only the filter axis order. The filter index accessors, kh and kw then read from the new
   * layout, while hasScratch is copied unchanged.
   */
  def withFilterLayout(newFilterLayout: Semantics): Conv2D =
    new Conv2D(this.id,
               this.groups,
               this.cfg,
               this.hasScratch,
               this.dataFormat,
               newFilterLayout,
               this.inTensorDescs,
               this.outTensorInfo,
               this.breadcrumbsOpt
    )
  /**
   * Spatial and channel axes of the input follow dataFormat, not filterLayout.
   */
  def hAxis:  Int = dataFormat.hAxis
  def wAxis:  Int = dataFormat.wAxis
  def chAxis: Int = dataFormat.chAxis

}

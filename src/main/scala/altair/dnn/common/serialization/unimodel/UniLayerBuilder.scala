/*
 * Turns one in-memory network layer into the matching uni-model layer object for serialization.
 * layerToUni gathers what every layer shares into one attribute map: output dtypes, output shapes,
 * breadcrumbs, scratch flags and, for constants, their quantization type. buildUniLayer adds
 * encoded allocation data when given and sends DevNull, Transform and ScalaFusedLayer to their own
 * constructors. Every other layer goes to uniLayerCreator, one pattern match that picks the uni
 * class and copies its parameters, boxing Scala numbers into Java types with the helpers at the
 * end. Slice and any unmatched layer type throw instead of returning a layer.
 */
package altair.dnn.common.serialization.unimodel

import altair.dnn.common.errors.{ConversionErrorMessage, DnnMessageException}
import altair.dnn.common.model.layers._
import altair.dnn.common.model.net.{LayerNet, ScalaFusedLayer}
import altair.dnn.common.serialization.unimodel.UniModelSupport._
import uni.model.model.accuracy.Dtype
import uni.model.model.uni.layer._
import uni_extensions.common.allocation.AllocationDataPerLayer
import uni_extensions.layers.{UniLayerDevNull, UniLayerTransform}
import uni_extensions.{ExtendedProperties => ExtProperties}

import java.lang
import java.util
import scala.collection.Map
import scala.jdk.CollectionConverters._

object UniLayerBuilder {

  /**
   * Entry point for one layer. allocationData may be omitted or passed as null, and then no
   * allocation attributes are added. The net is only used when the layer is a ScalaFusedLayer,
   * which builds itself from it.
   */
  def layerToUni(layer: Layer, net: LayerNet, allocationData: AllocationDataPerLayer = null): UniLayer = {
    val hasScratchAttrs = ExtProperties.hasScratchAsAttrs(layer.hasScratch).asScala
    // One dtype per output qtype, in output order, so the dtype list lines up index by index with
    // outShapes on the next line.
    val outDtypes = layer.outQtypes.map(_.uniDtype).asJava
    val outShapes: util.List[Shape] = layer.outShapes.map(shapeToUni).asJava
    // constants also carry their quantization type as an attribute
    val constSpecificQ: Map[String, AnyRef] = layer match {
      // The constant's qtype is wrapped in a one-element list before it is encoded under
      // theConstDtype.
      case c: Const => ExtProperties.asAnyMap(ExtProperties.theConstDtype, List(c.qtype).asJava).asScala
      // An empty map, so layers other than Const add no dtype attribute.
      case _        => Nil.toMap
    }

    // Breadcrumbs are converted with toFeBreadcrumbs and stored under breadcrumbsProperty.
    val breadAtt = ExtProperties.asAnyMap(ExtProperties.breadcrumbsProperty, layer.breadcrumbs.toFeBreadcrumbs).asScala

    // The maps are added in order breadcrumbs, scratch, const dtype; if two of them share a key,
    // the one added later wins.
    val attMap = scala.collection.mutable.Map[String, Object]().addAll(breadAtt).addAll(hasScratchAttrs).addAll(constSpecificQ)
    buildUniLayer(layer, outShapes, outDtypes, net, attMap, allocationData)
  }

  /** Init uni layer
    * @return
    *   new uni layer
    */
  private def buildUniLayer(layer: Layer, outShapes: util.List[Shape], outDtypes: util.List[Dtype], net: LayerNet,
      layerAttributes: scala.collection.Map[String, Object], allocationDataPerLayer: AllocationDataPerLayer)
      : UniLayer = {

    // History is always empty; every constructor below receives this same empty list.
    val history: List[String] = Nil
    // add allocation attributes
    val allocAtt = if (allocationDataPerLayer == null) Map() else AllocationDataPerLayer.encode(allocationDataPerLayer).asScala

    // With ++ the allocation keys override layer attributes that have the same name.
    val extendedLayerAttributes: util.Map[String, Object] = (layerAttributes ++ allocAtt).asJava
    // These three layer kinds are matched before the general mapping, so they never reach
    // uniLayerCreator.
    layer match {
      case dev: DevNull =>
        new UniLayerDevNull(layer.id, dev.isScratch, outShapes, outDtypes, history.asJava, extendedLayerAttributes)
      case transform: Transform =>
        new UniLayerTransform(layer.id, transform.inSerializationInfo, transform.outSerializationInfo, outShapes, outDtypes, history.asJava,
          extendedLayerAttributes)
      // The fused layer builds its own uni form and gets the Scala history list, not its Java
      // view.
      case scalaLayer: ScalaFusedLayer => scalaLayer.toUniLayer(net, outShapes, outDtypes, history, extendedLayerAttributes)
      case _ => uniLayerCreator(layer, outShapes, outDtypes, history, extendedLayerAttributes)
    }
  }

  /**
   * Cases are tried top to bottom, so a layer that matches more than one pattern takes the first
   * case it matches. Every branch passes layer.id plus the shared shapes, dtypes, history and
   * attributes, and some branches extend the attributes before passing them on.
   */
  private def uniLayerCreator(
      layer: Layer,
      outShapes: util.List[Shape],
      outDtypes: util.List[Dtype],
      history: List[String] = Nil,
      extendedAttributes: util.Map[String, AnyRef]
  ): UniLayer = {
    layer match {
      // No Params Layers //
      case _: Abs      => new UniLayerAbs(layer.id, outShapes, outDtypes, history.asJava, extendedAttributes)
      case _: Add      => new UniLayerAdd(layer.id, outShapes, outDtypes, history.asJava, extendedAttributes)
      case _: Div      => new UniLayerDiv(layer.id, outShapes, outDtypes, history.asJava, extendedAttributes)
      // Layers With Params
      case max: ArgMax => new UniLayerArgMax(layer.id, max.axis, outShapes, outDtypes, history.asJava, extendedAttributes)

      case pool: AvgPool =>
        val cfg = pool.cfg
        // The pooling config fields go in the order kh, kw, sh, sw, pt, pb, pl, pr, followed by
        // the data format.
        new UniLayerAvgPool(layer.id, cfg.kh, cfg.kw, cfg.sh, cfg.sw, cfg.pt, cfg.pb, cfg.pl, cfg.pr, pool.dataFormat, outShapes, outDtypes,
          history.asJava, extendedAttributes)

      // Normalizations //
      case norm: BatchNorm => new UniLayerBatchNorm(layer.id, norm.axis, outShapes, outDtypes, history.asJava, extendedAttributes)
      case norm: LayerNorm =>
        // The axes are boxed into a Java Integer list; epsilon is passed through unchanged.
        new UniLayerLayerNorm(layer.id, seqToKotlinIntList(norm.axes), norm.epsilon, outShapes, outDtypes, history.asJava, extendedAttributes)
      case norm: GroupNorm =>
        new UniLayerGroupNorm(layer.id, norm.numGroups, norm.epsilon, outShapes, outDtypes, history.asJava, extendedAttributes)
      case norm: Norm =>
        new UniLayerNorm(layer.id, seqToKotlinIntList(norm.axes), norm.keepDims, outShapes, outDtypes, history.asJava, extendedAttributes)

      case _: BiasAdd => new UniLayerBiasAdd(layer.id, outShapes, outDtypes, history.asJava, extendedAttributes)
      case _: Cast    => new UniLayerCast(layer.id, outShapes, outDtypes, history.asJava, extendedAttributes)

      case clip: Clip =>
        val minValue = clip.minValue
        val maxValue = clip.maxValue
        new UniLayerClip(layer.id, minValue, maxValue, outShapes, outDtypes, history.asJava, extendedAttributes)
      case concat: Concat => new UniLayerConcat(layer.id, concat.dim, outShapes, outDtypes, history.asJava, extendedAttributes)

      case const: Const =>
        // The constant's dtype is the first output dtype, so at least one output is required; an
        // empty list makes get(0) throw.
        val qInfo = outDtypes.get(0)
        // The tensor data is copied element by element into a Java list of boxed floats for
        // createFromFloatData.
        val data: util.List[lang.Float] = const.tensor.data.map(_.asInstanceOf[lang.Float]).toList.asJava
        val attrs =
          // When recurrent values exist, they are encoded as a double array under
          // theRecurrentValue's name on a new map; otherwise the incoming attributes pass through
          // as they are.
          if (const.recurrentValuesOpt.isDefined) {
            val list = ExtProperties.getDoubleArrayEncoder.encode(const.recurrentValuesOpt.get)
            (extendedAttributes.asScala ++ Map(ExtProperties.theRecurrentValue.getName -> list)).asJava
          } else extendedAttributes
        UniLayerConst.createFromFloatData(layer.id, data, qInfo, outShapes, history.asJava, attrs)

      case d: Conv2D =>
        val cfg = d.cfg
        // The filter layout is converted with semanticsToUni, and the same conversion is used for
        // Conv2DTranspose below.
        val weightsLayout = semanticsToUni(d.filterLayout)
        new UniLayerConv2D(
          layer.id,
          cfg.kh,
          cfg.kw,
          cfg.sh,
          cfg.sw,
          cfg.pt,
          cfg.pb,
          cfg.pl,
          cfg.pr,
          cfg.rh,
          cfg.rw,
          d.groups,
          d.dataFormat,
          weightsLayout,
          outShapes,
          outDtypes,
          history.asJava,
          extendedAttributes
        )

      case transpose: Conv2DTranspose =>
        val weightsLayout = semanticsToUni(transpose.filterLayout)
        val cfg = transpose.dcfg
        // Only the bottom and right output padding reach the uni layer; the other sides of
        // outPadding are not passed.
        val outpaddingPhAfter = transpose.outPadding.bottom
        val outpaddingPwAfter = transpose.outPadding.right
        // This call takes padding from dcfg as phl, phr, pwl, pwr, not the pt/pb/pl/pr fields that
        // Conv2D uses.
        new UniLayerConv2DTranspose(
          layer.id,
          cfg.kh,
          cfg.kw,
          cfg.sh,
          cfg.sw,
          cfg.phl,
          cfg.phr,
          cfg.pwl,
          cfg.pwr,
          outpaddingPhAfter,
          outpaddingPwAfter,
          transpose.dataFormat,
          weightsLayout,
          outShapes,
          outDtypes,
          history.asJava,
          extendedAttributes
        )

      case decode: BoxDecode =>
        // The scale factors are boxed to Integer and the clip window values narrowed to Float; the
        // coordinate orientation is passed as its toString text.
        new UniLayerDecode(
          layer.id,
          decode.scale_factors.map(toKotlinInt).asJava,
          decode.codeSize,
          decode._clipWindowVals.map(toKotlinFloat).asJava,
          decode.coordinateOrientation.toString,
          outShapes,
          outDtypes,
          history.asJava,
          extendedAttributes
        )

      case _: Exp         => new UniLayerExp(layer.id, outShapes, outDtypes, history.asJava, extendedAttributes)
      case dims: ExpandDims => new UniLayerExpandDims(layer.id, dims.axis, outShapes, outDtypes, history.asJava, extendedAttributes)
      case norm: FusedBatchNorm =>
        // moving mean/variance names are left empty
        val movingMean = ""
        val movingVariance = ""
        // Epsilon is narrowed from Double to Float through toKotlinFloat.
        new UniLayerFusedBatchNorm(
          layer.id,
          movingMean,
          movingVariance,
          toKotlinFloat(norm.epsilon),
          outShapes,
          outDtypes,
          history.asJava,
          extendedAttributes
        )

      case _: Identity         => new UniLayerIdentity(layer.id, outShapes, outDtypes, history.asJava, extendedAttributes)
      case bias: MatMulBias =>
        // The boolean transposeWeights is turned into a weights layout, and the result is emitted
        // as a fully connected uni layer.
        val weightsLayout = MatMulBias.transposeToLayout(bias.transposeWeights)
        new UniLayerFullyConnected(layer.id, weightsLayout, outShapes, outDtypes, history.asJava, extendedAttributes)
      case mul: MatMul  => new UniLayerMatmul(layer.id, mul.transposeA, mul.transposeB, outShapes, outDtypes, history.asJava, extendedAttributes)

      case pool: MaxPool =>
        val cfg = pool.cfg
        // Unlike AvgPool, MaxPool's constructor takes dataFormat after outDtypes, so keep this
        // argument order if you edit either branch.
        new UniLayerMaxPool(layer.id, cfg.kh, cfg.kw, cfg.sh, cfg.sw, cfg.pt, cfg.pb, cfg.pl, cfg.pr, outShapes, outDtypes, pool.dataFormat,
          history.asJava, extendedAttributes)

      case mean: ReduceMean =>
        // The reduce dims are boxed one by one; keepDims goes through unchanged. ReduceMax below
        // follows the same pattern.
        new UniLayerReduceMean(
          layer.id,
          mean.dims.map(toKotlinInt).asJava,
          mean.keepDims,
          outShapes,
          outDtypes,
          history.asJava,
          extendedAttributes
        )
      case max: ReduceMax =>
        new UniLayerReduceMax(
          layer.id,
          max.dims.map(toKotlinInt).asJava,
          max.keepDims,
          outShapes,
          outDtypes,
          history.asJava,
          extendedAttributes
        )
      case _: Min => new UniLayerMin(layer.id, outShapes, outDtypes, history.asJava, extendedAttributes)
      case _: Max          => new UniLayerMax(layer.id, outShapes, outDtypes, history.asJava, extendedAttributes)
      case _: Mul          => new UniLayerMul(layer.id, outShapes, outDtypes, history.asJava, extendedAttributes)
      case nms: MultiClassNms =>
        // Both score and IoU thresholds are narrowed to Float; the OBB variant below takes the
        // same arguments.
        new UniLayerMultiClassNonMaxSuppression(
          layer.id,
          toKotlinFloat(nms.scoreThd),
          toKotlinFloat(nms.iouThd),
          nms.maxTotalBoxes,
          outShapes,
          outDtypes,
          history.asJava,
          extendedAttributes
        )
      case nms: MultiClassNmsObb =>
        new UniLayerMultiClassNonMaxSuppressionOBB(
          layer.id,
          toKotlinFloat(nms.scoreThd),
          toKotlinFloat(nms.iouThd),
          nms.maxTotalBoxes,
          outShapes,
          outDtypes,
          history.asJava,
          extendedAttributes
        )
      case _: Neg          => new UniLayerNeg(layer.id, outShapes, outDtypes, history.asJava, extendedAttributes)
      // Output layers carry no shapes or dtypes, only their boxed ordinal.
      case output: Output  => new UniLayerOutput(layer.id, toKotlinInt(output.ordinal), history.asJava, extendedAttributes)
      case pad: Pad =>
        // The flat pad list is paired in twos, so [1, 2, 3, 4] becomes (1, 2), (3, 4). An odd
        // length leaves a last group of one, and head and last are then equal: [1, 2, 3] gives (1,
        // 2), (3, 3).
        val padList = pad.padsList.grouped(2).map(x => new kotlin.Pair(toKotlinInt(x.head), toKotlinInt(x.last))).toList.asJava
        new UniLayerPad(layer.id, padList, pad.constant_values.toFloat, outShapes, outDtypes, history.asJava, extendedAttributes)
      case placeholder: Placeholder =>
        val ordinal = toKotlinInt(placeholder.ordinal)
        val placeholderDtype =
          // Only the first output tensor's qtype counts. Float maps to FLOAT32, otherwise signed
          // maps to INT8, and anything else maps to UINT8. No output tensors makes head throw.
          placeholder.outTensorInfo.head.qtype match {
            case q if q.isFloat  => PlaceholderDtype.FLOAT32
            case q if q.isSigned => PlaceholderDtype.INT8
            case _               => PlaceholderDtype.UINT8
          }
        // The placeholder's serialization info is encoded and merged last, so its keys override
        // same-named incoming attributes.
        val siMap = ExtProperties.theActualSerializationInfo.asAnyMap(placeholder.serializationInfo).asScala
        val ea = extendedAttributes.asScala ++ siMap
        new UniLayerPlaceholder(
          layer.id,
          ordinal,
          placeholderDtype,
          DataFormatScala.fromAxisConvention(placeholder.axisConvention),
          outShapes,
          outDtypes,
          history.asJava,
          ea.asJava
        )
      case gelu: Gelu =>
        new UniLayerGelu(
          layer.id,
          gelu.approximate,
          outShapes,
          outDtypes,
          history.asJava,
          extendedAttributes
        )
      case prelu: Prelu =>
        // Prelu stores addValue as a Float under the literal key "addValue", whereas Swish and
        // HardSwish go through addValueProperty.
        val att = extendedAttributes.asScala ++ Map("addValue" -> prelu.addValue.toFloat)
        new UniLayerPRelu(
          layer.id,
          outShapes,
          outDtypes,
          history.asJava,
          att.asJava
        )
      case _: Relu =>
        // A plain Relu becomes UniLayerRelu with Float.MaxValue as its clipping value, so it
        // differs from ReluX only in that number.
        val clippingValue = Float.MaxValue
        new UniLayerRelu(
          layer.id,
          clippingValue,
          outShapes,
          outDtypes,
          history.asJava,
          extendedAttributes
        )
      case x: ReluX =>
        // ReluX passes its x field as the clipping value.
        val clippingValue = x.x
        new UniLayerRelu(
          layer.id,
          clippingValue,
          outShapes,
          outDtypes,
          history.asJava,
          extendedAttributes
        )
      case reshape: Reshape =>
        // The target shape goes through shapeToUni, the same conversion used for output shapes.
        val newShape: Shape = shapeToUni(reshape.newShape)
        new UniLayerReshape(layer.id, newShape, outShapes, outDtypes, history.asJava, extendedAttributes)
      case broadcast: BroadcastTo =>
        val newShape: Shape = shapeToUni(broadcast.newShape)
        new UniLayerBroadcast(layer.id, newShape, outShapes, outDtypes, history.asJava, extendedAttributes)
      case sum: ReduceSum =>
        val axes = seqToKotlinIntList(sum.axes)
        new UniLayerReduceSum(layer.id, axes, sum.keepDims, outShapes, outDtypes, history.asJava, extendedAttributes)
      case _: Sigmoid =>
        new UniLayerSigmoid(layer.id, outShapes, outDtypes, history.asJava, extendedAttributes)
      case _: Slice =>
        // Slice is rejected with a conversion error, and only StrideSlice has a uni mapping.
        throw new DnnMessageException(
          new ConversionErrorMessage(
            "got slice layer in uni, and slice should not exist at this stage(only stridedSlice)"
          )
        )
      // The binding name layer shadows the method parameter but refers to the same object.
      case layer: Softmax => new UniLayerSoftmax(layer.id, layer.axis, outShapes, outDtypes, history.asJava, extendedAttributes)
      case sq: Squeeze =>
        val axes = seqToKotlinIntList(sq.dims)
        new UniLayerSqueeze(layer.id, axes, outShapes, outDtypes, history.asJava, extendedAttributes)
      case stack: Stack =>
        new UniLayerStack(layer.id, toKotlinInt(stack.dim), outShapes, outDtypes, history.asJava, extendedAttributes)
      case unstack: Unstack =>
        new UniLayerUnstack(layer.id, toKotlinInt(unstack.dim), outShapes, outDtypes, history.asJava, extendedAttributes)
      case slice: StrideSlice =>
        // The original begins and ends are used, while the ellipsis, new-axis and shrink-axis
        // masks are always emitted as 0.
        val begin = seqToKotlinIntList(slice.originalBegins)
        val end = seqToKotlinIntList(slice.originalEnds)
        val stride = seqToKotlinIntList(slice.strides)
        val beginMask = slice.beginMask
        val endMask = slice.endMask
        val ellipsisMask = 0
        val newAxisMask = 0
        val shrinkAxisMask = 0
        new UniLayerStrideSlice(
          layer.id,
          begin,
          end,
          stride,
          beginMask,
          endMask,
          ellipsisMask,
          newAxisMask,
          shrinkAxisMask,
          outShapes,
          outDtypes,
          history.asJava,
          extendedAttributes
        )
      case _: Sub => new UniLayerSub(layer.id, outShapes, outDtypes, history.asJava, extendedAttributes)
      case split: Split =>
        // A split count of 0 means split by splitVector and yields SplitV; any other count s
        // yields a Split with s.
        split.splits match {
          case 0 =>
            new UniLayerSplitV(
              layer.id,
              split.splitVector.map(toKotlinInt).asJava,
              split.dim,
              outShapes,
              outDtypes,
              history.asJava,
              extendedAttributes
            )
          case s =>
            new UniLayerSplit(layer.id, s, split.dim, outShapes, outDtypes, history.asJava, extendedAttributes)
        }
      case swish: Swish =>
        // The add value is narrowed to Float and merged through addValueProperty, so it overrides
        // any existing key of that name.
        val att = extendedAttributes.asScala ++ ExtProperties.addValueProperty.asAnyMap(swish.addValue.toFloat).asScala
        new UniLayerSwish(
          layer.id,
          outShapes,
          outDtypes,
          history.asJava,
          att.asJava
        )
      case hardSwish: HardSwish =>
        val att = extendedAttributes.asScala ++ ExtProperties.addValueProperty.asAnyMap(hardSwish.addValue.toFloat).asScala
        new UniLayerHardSwish(
          layer.id,
          outShapes,
          outDtypes,
          history.asJava,
          att.asJava
        )
      case sigmoid: HardSigmoid =>
        new UniLayerHardSigmoid(
          layer.id,
          sigmoid.alpha,
          sigmoid.beta,
          outShapes,
          outDtypes,
          history.asJava,
          extendedAttributes
        )
      case transpose: Transpose =>
        val axes = seqToKotlinIntList(transpose.dims)
        // The attributes are copied into a new mutable map so the trait tag is added only to this
        // layer's attributes.
        val newExtendedAttributes = scala.collection.mutable.Map[String, Object]().addAll(extendedAttributes.asScala)
        // ChwToHwc and HwcToChw transposes are tagged under "LayerTrait" with their kind; other
        // transposes keep the attributes as copied.
        if (transpose.isInstanceOf[ChwToHwc]) {
          newExtendedAttributes.put("LayerTrait", "ChwToHwc")
        } else if (transpose.isInstanceOf[HwcToChw]) {
          newExtendedAttributes.put("LayerTrait", "HwcToChw")
        }
        new UniLayerTranspose(layer.id, axes, outShapes, outDtypes, history.asJava, newExtendedAttributes.asJava)
      case k: TopK =>
        new UniLayerTopK(layer.id, k.k, k.sorted, outShapes, outDtypes, history.asJava, extendedAttributes)
      case k: TopKGather =>
        new UniLayerTopKGather(layer.id, k.axis, outShapes, outDtypes, history.asJava, extendedAttributes)
      case resize: Resize =>
        // The first entry of newSize is taken as height and the last as width; a one-element size
        // gives the same value for both.
        val h = resize.newSize.head
        val w = resize.newSize.last
        val method = ResizeMethods.stringToUni(resize.method)
        new UniLayerResize(
          layer.id,
          h,
          w,
          method,
          resize.dataFormat,
          outShapes,
          outDtypes,
          history.asJava,
          extendedAttributes
        )
      case upSampling: UpSampling2D =>
        val h = upSampling.newSize.head
        val w = upSampling.newSize.last
        // UpSampling2D always uses the bilinear method, whatever else the layer holds.
        val method = ResizeMethods.stringToUni(ResizeMethods.bilinear)
        new UniLayerUpSampling2D(
          layer.id,
          h,
          w,
          method,
          upSampling.dataFormat,
          outShapes,
          outDtypes,
          history.asJava,
          extendedAttributes
        )
      case _: Tanh => new UniLayerTanh(layer.id, outShapes, outDtypes, history.asJava, extendedAttributes)
      case _: Sin  => new UniLayerSin(layer.id, outShapes, outDtypes, history.asJava, extendedAttributes)
      case _: Cos  => new UniLayerCos(layer.id, outShapes, outDtypes, history.asJava, extendedAttributes)
      case _: Equal => new UniLayerEqual(layer.id, outShapes, outDtypes, history.asJava, extendedAttributes)
      case _: Sqrt  => new UniLayerSqrt(layer.id, outShapes, outDtypes, history.asJava, extendedAttributes)
      case _: Rsqrt => new UniLayerRsqrt(layer.id, outShapes, outDtypes, history.asJava, extendedAttributes)

      // Any layer type not listed above fails here, and the message names its runtime class.
      case _ =>
        throw new IllegalArgumentException(s"Serializing UniModel : Layer of not supported type ${layer.getClass}")
    }

  }

  /**
   * Boxes each Int in order into a Java Integer list.
   */
  private def seqToKotlinIntList(seq: Seq[Int]): util.List[Integer] = seq.map(e => toKotlinInt(e)).asJava

  private def toKotlinInt(int: Int): Integer = Integer.valueOf(int)
  /**
   * Narrowing Double to Float loses precision, and values outside the Float range become infinity.
   */
  private def toKotlinFloat(x: Double): lang.Float = java.lang.Float.valueOf(x.toFloat)

}

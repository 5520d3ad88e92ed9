/*
 * Converts one deserialized uni-format layer into the program's own Layer by matching its concrete
 * class and passing that class's attributes to the matching constructor. Each constructed layer is
 * then cloned with its own input tensor descriptions and with output infos that toisFromUniLayer
 * rebuilds from the uni layer's output shapes and dtypes. toisFromUniLayer pads whichever list is
 * shorter, so each output gets one TensorOutInfo. Any class not listed ends in an
 * IllegalArgumentException.
 */
package altair.dnn.common.serialization.unimodel

import altair.dnn.common.loader.{MutableTensor, PlainTensor}
import altair.dnn.common.model.layers._
import altair.dnn.common.model.net.ScalaFusedLayer
import altair.dnn.common.tensor.{Tensor, TensorDesc, TensorOutInfo}
import altair.dnn.common.serialization.unimodel.UniModelSupport.shapeFromUni
import execution_model.AxisConvention
import helpers.{Cfg2d, Cfg2dTranspose, Pad2dCfg}
import uni.model.model.accuracy.Lut
import uni.model.model.uni.layer._
import uni_extensions.ExtendedProperties.{actualSerializationInfo, addValue, theRecurrentValue}
import uni_extensions.common.FeSemantic.Semantics.{noSemanticsFromUni, semanticsFromUni}
import uni_extensions.common.{FeSemantic, Xtype}
import uni_extensions.layers.{UniLayerDevNull, UniLayerFused, UniLayerTransform}

import scala.collection.mutable
import scala.jdk.CollectionConverters._

object UniLayerLoader {

  /**
   * Matches on the runtime class of uniLayer, and the first case that fits wins. Every branch
   * names the new layer with uniLayer.getName, so a layer keeps its uni name. The result is not
   * the matched layer itself but the clone made at the end, which carries the output infos built
   * from the uni layer.
   */
  def loadUniLayer(uniLayer: UniLayer, initial: Boolean = false): Layer = {
    val layer = uniLayer match {
      case u : UniLayerFused =>
        ScalaFusedLayer.createFromDescription(uniLayer.getName, u.describe())
      case u : UniLayerDevNull =>
        new DevNull(uniLayer.getName, u.isScratch)
      case u : UniLayerTransform =>
        new Transform(uniLayer.getName, u.getInSerializationInfo, u.getOutSerializationInfo)
      case _: UniLayerAdd =>
        new Add(uniLayer.getName)
      case _: UniLayerDiv =>
        new Div(uniLayer.getName)
      case u: UniLayerArgMax => {
        val axis = u.getAxis
        new ArgMax(uniLayer.getName, axis)
      }
      case u: UniLayerAvgPool => {
        val cfg = Cfg2d(u.getKH, u.getKW, u.getSH, u.getSW, u.getPWBefore, u.getPWAfter, u.getPHBefore, u.getPHAfter)
        new AvgPool(uniLayer.getName, cfg, u.getDataFormat)
      }
      case u: UniLayerBatchNorm =>
        new BatchNorm(uniLayer.getName, u.getAxis)
      case u: UniLayerLayerNorm =>
        // The Java list of boxed axis values is unboxed with asInstanceOf into a Scala List[Int].
        // The same pattern is used for Norm, ReduceMean, ReduceSum, ReduceMax, Squeeze, Transpose
        // and SplitV.
        val l = u.getAxis.asScala.map(_.asInstanceOf[Int]).toList
        new LayerNorm(uniLayer.getName, l, u.getEpsilon, true, true)
      case u: UniLayerGroupNorm =>
        new GroupNorm(uniLayer.getName, u.getNumGroups, u.getEpsilon, true, true)
      case u: UniLayerNorm =>
        val l = u.getAxes.asScala.map(_.asInstanceOf[Int]).toList
        new Norm(uniLayer.getName, l, u.getKeepDims)
      case _: UniLayerBiasAdd =>
        new BiasAdd(uniLayer.getName)
      case _: UniLayerCast =>
        new Cast(uniLayer.getName)
      case l: UniLayerClip =>
        new Clip(uniLayer.getName, l.getMinValue, l.getMaxValue)
      case u: UniLayerConcat => {
        val axis = u.getAxis
        new Concat(uniLayer.getName, axis)
      }
      case ulc: UniLayerConst =>
        // Boxed Java floats are unboxed into an immutable IndexedSeq. The shape comes from the
        // first output shape only, so a const layer with no output shapes fails at get(0).
        val data = ulc.getFloatData.asScala.map(Float2float).toIndexedSeq
        val shape = shapeFromUni(uniLayer.getOutShapes.get(0))
        val const_qtype = new Xtype(ulc.getDtype)
        val newTensor = PlainTensor(Tensor(data, shape, const_qtype))
        val recValues =
          // With a Lut dtype, the recurrent values are the lookup table entries converted to
          // doubles. Otherwise they are read only when the extended attributes hold the
          // theRecurrentValue key, and are None when the key is absent.
          ulc.getDtype match {
            case l :Lut =>  Some(l.getTable.asScala.toArray.map(_.doubleValue()))
            case _ => if(ulc.getExtendedAttr.containsKey(theRecurrentValue.getName)) Some(theRecurrentValue.valueFrom(ulc)) else None
          }
        new Const(uniLayer.getName, newTensor, shape, const_qtype, recValues)
      case d: UniLayerConv2D =>
        val groups = d.getGroup
        // Cfg2d takes kernel H and W, then stride H and W, then width padding before and after,
        // then height padding before and after, then the two rates. Pooling layers use the same
        // order without rates.
        val cfg = Cfg2d(d.getKH, d.getKW, d.getSH, d.getSW, d.getPWBefore, d.getPWAfter,
          d.getPHBefore, d.getPHAfter, d.getRate0, d.getRate1)
        val name = uniLayer.getName
        val filterLayout = semanticsFromUni(d.getWeightsLayout)
        val hasScratch = uni_extensions.ExtendedProperties.hasScratch(d)
        new Conv2D(name, groups, cfg, hasScratch, d.getDataFormat, filterLayout)
      case u: UniLayerConv2DTranspose =>
        // Cfg2dTranspose takes the height padding pair before the width padding pair, which is the
        // reverse of the Cfg2d order above.
        val cfg = Cfg2dTranspose(u.getKH, u.getKW, u.getSH, u.getSW, u.getPHBefore, u.getPHAfter,
          u.getPWBefore, u.getPWAfter)
        val outPaddingPh = u.getOutputPHAfter
        val outPaddingPw = u.getOutputPWAfter
        // Output padding is applied only after each spatial edge, so the before values are fixed
        // at 0. For example, output pads ph=1 and pw=0 give Pad2dCfg(0, 1, 0, 0).
        val outPadding = Pad2dCfg(0, outPaddingPh, 0, outPaddingPw)
        val filterLayout = semanticsFromUni(u.getWeightsLayout)
        new Conv2DTranspose(uniLayer.getName, cfg, outPadding, u.getDataFormat, filterLayout)
      case box: UniLayerDecode => {
        val scaleFactors = box.getScaleFactors.asScala.map(_.intValue()).toIndexedSeq
        val clipWindow = box.getClippingList.asScala.map(_.doubleValue()).toIndexedSeq
        val coordinateOrientation = box.getCoordinateOrientation
        val codeSize = box.getCodeSize

        new BoxDecode(uniLayer.getName, scaleFactors, clipWindow, codeSize, CoordinateOrientation(coordinateOrientation))
      }
      case u: UniLayerExpandDims => {
        val axis = u.getAxis
        new ExpandDims(uniLayer.getName, axis)
      }
      case u: UniLayerFusedBatchNorm => {
        val eps = u.getEpsilon
        new FusedBatchNorm(uniLayer.getName, eps)
      }
      case _: UniLayerIdentity =>
        new Identity(uniLayer.getName)
      case _: UniLayerMatMulBias =>
        new MatMulBias(uniLayer.getName, false)
      case ful: UniLayerFullyConnected => {
        val transpose_w = MatMulBias.isTransposeW(ful.getWeightLayout)
        new MatMulBias(uniLayer.getName, transpose_w)
      }
      case u: UniLayerMatmul =>
        val ta = u.getTransposeA
        val tb = u.getTransposeB
        new MatMul(uniLayer.getName, ta, tb)
      case u: UniLayerMaxPool => {
        val cfg = Cfg2d(u.getKH, u.getKW, u.getSH, u.getSW, u.getPWBefore, u.getPWAfter, u.getPHBefore, u.getPHAfter)
        new MaxPool(uniLayer.getName, cfg, u.getDataFormat)
      }
      case red: UniLayerReduceMean => {
        val axes = red.getAxes.asScala.map(_.asInstanceOf[Int]).toList
        val keepDims = red.getKeepDims
        new ReduceMean(uniLayer.getName, axes, keepDims)
      }
      case _: UniLayerMin =>
        new Min(uniLayer.getName)
      case _: UniLayerMax =>
        new Max(uniLayer.getName)
      case _: UniLayerMul =>
        new Mul(uniLayer.getName)
      case l: UniLayerMultiClassNonMaxSuppression => {
        val scoreThd = l.getScoreThreshold
        // Both the per-class limit and the total limit come from the same getMaxDetections value,
        // and the clip window is passed as an empty list.
        val maxSizePerClass = l.getMaxDetections
        val maxTotalSize = l.getMaxDetections
        val clipWindow = List()
        val iouThd = l.getIouThreshold

        new MultiClassNms(uniLayer.getName, scoreThd, maxSizePerClass, maxTotalSize, clipWindow, iouThd)
      }
      case l: UniLayerMultiClassNonMaxSuppressionOBB => {
        val scoreThd = l.getScoreThreshold
        // Same mapping as the non-OBB case: a single getMaxDetections value feeds both limits, and
        // the clip window is empty.
        val maxSizePerClass = l.getMaxDetections
        val maxTotalSize = l.getMaxDetections
        val clipWindow = List()
        val iouThd = l.getIouThreshold

        new MultiClassNmsObb(uniLayer.getName, scoreThd, maxSizePerClass, maxTotalSize, clipWindow, iouThd)
      }
      case out: UniLayerOutput => {
        val ordinal = out.getOrdinal
        new Output(uniLayer.getName, ordinal)
      }
      case p: UniLayerPad => {
        val plScala = p.getPadList.asScala.toList
        // Each (first, second) pad pair is flattened in axis order. For example, pairs
        // [(0,0),(1,2)] become List(0, 0, 1, 2).
        val padsList: List[Int] = plScala.map(pl => (pl.getFirst.asInstanceOf[Int], pl.getSecond.asInstanceOf[Int])).flatMap(x => List(x._1, x._2))
        val constantValues = p.getConstantValues

        new Pad(uniLayer.getName, padsList, constantValues)
      }
      case ph: UniLayerPlaceholder => {
        val shape = shapeFromUni(ph.getOutShapes.get(0))
        val tensorDesc = TensorDesc(shape)
        val serializationInfo = actualSerializationInfo(ph)
        val axisConvention: AxisConvention = DataFormatScala.toAxisConvention(ph.getDataFormat)

        // The placeholder gets a fresh empty MutableTensor and exactly one TensorDesc, built from
        // its first output shape.
        new Placeholder(uniLayer.getName, new MutableTensor(), axisConvention, ph.getOrdinal, shape, serializationInfo, IndexedSeq(tensorDesc))

      }
      case g: UniLayerGelu => {
        new Gelu(uniLayer.getName, g.getApproximate())
      }
      case f: UniLayerPRelu => {
        new Prelu(uniLayer.getName, addValue(f))
      }
      // The inner match tests Relu6 first, so that class always maps to ReluX 6.0. Otherwise a
      // clipping value of Float.MaxValue counts as unclipped and gives plain Relu. Any other value
      // gives ReluX with that ceiling.
      case a: UniLayerRelu => a match {
        case _: UniLayerRelu6 => new ReluX(uniLayer.getName, 6.0f)
        case _ if a.getClippingValue == Float.MaxValue => new Relu(uniLayer.getName)
        case _ => new ReluX(uniLayer.getName, a.getClippingValue)
      }
      case u: UniLayerReshape => {
        val shape = shapeFromUni(u.getShape)
        new Reshape(uniLayer.getName, shape)
      }
      case u: UniLayerBroadcast => {
        val shape = shapeFromUni(u.getShape)
        BroadcastTo(uniLayer.getName, shape)
      }
      case _: UniLayerSigmoid =>
        new Sigmoid(uniLayer.getName)

      case u: UniLayerSlice =>{
        val begin = u.getBegin.asScala.map(_.intValue()).toList
        val size = u.getSize.asScala.map(_.intValue()).toList
        // A size of -1 means the slice runs to the end of that axis, and its end is kept as -1.
        // Otherwise end = begin + size. For example, begin [0,2] and size [-1,3] give ends [-1,5].
        val ends = begin.zip(size).map( x => if (x._2 == -1 )  -1 else x._1+x._2)
        // one bit per axis, set where the slice runs to the end
        val binary_mask = ends.map( v => if (v==(-1)) "1" else "0" ). reverse.mkString("")
        val base = 2;
        // The string is reversed before parsing, so axis 0 becomes the lowest bit. For example,
        // ends [-1,5] give "10", reversed to "01", which is mask 1. With zero axes the string is
        // empty, and parseUnsignedInt throws NumberFormatException.
        val end_mask = Integer.parseUnsignedInt( binary_mask , base );
        
        // A plain slice becomes a strided slice with stride 1 on every axis, no padding and a
        // begin mask of 0. Only the end mask is derived.
        new StrideSlice(uniLayer.getName, begin, ends, begin.map(x => 1), Pad2dCfg.NoPad, 0, end_mask)
      }
      case l: UniLayerSplit => {
        // Split is built in one of two modes. An even split passes a split count and an empty size
        // vector. SplitV, below, passes count 0 and explicit sizes.
        new Split(uniLayer.getName, l.getSplitDim, l.getNumSplit, IndexedSeq.empty)
      }
      case l: UniLayerSplitV => {
        val splitVector = l.getSplitSizes.asScala.map(_.asInstanceOf[Int]).toIndexedSeq
        new Split(uniLayer.getName, l.getSplitDim, 0, splitVector)
      }
      case l: UniLayerSoftmax => new Softmax(uniLayer.getName, l.getAxis)
      case l: UniLayerSqueeze =>
        val axes = l.getSqueezeDims.asScala.map(_.asInstanceOf[Int]).toList
        new Squeeze(uniLayer.getName, axes)
      case l: UniLayerStack => new Stack(uniLayer.getName, l.getAxis)
      case l: UniLayerUnstack => new Unstack(uniLayer.getName, l.getAxis)
      case l: UniLayerStrideSlice => {
        val begin = l.getBegin.asScala.map(_.intValue()).toList
        val end = l.getEnd.asScala.map(_.intValue()).toList
        val strides = l.getStride.asScala.map(_.intValue()).toList
        val pad = Pad2dCfg.NoPad
        // The begin and end masks are copied straight from the uni layer, unlike the plain slice
        // case, which computes its end mask.
        new StrideSlice(uniLayer.getName, begin, end, strides, pad, l.getBeginMask, l.getEndMask)
      }
      case _: UniLayerSub => new Sub(uniLayer.getName)
      case l: UniLayerReduceSum => {
        val axes = l.getAxes.asScala.map(_.asInstanceOf[Int]).toList
        new ReduceSum(uniLayer.getName, axes, l.getKeepDims)
      }
      case u: UniLayerReduceMax => {
        val axes = u.getAxes.asScala.map(_.asInstanceOf[Int]).toList
        new ReduceMax(uniLayer.getName, axes, u.getKeepDims)
      }
      case t: UniLayerTranspose =>
        val axisSelect = t.getAxisSelect.asScala.map(_.asInstanceOf[Int]).toList
        new Transpose(uniLayer.getName, axisSelect)
      case u: UniLayerResize => {
        val name = uniLayer.getName
        val newSize = List(u.getHeight, u.getWidth)
        // The resize method enum is passed on as its toString name.
        val method = u.getMethod.toString
        new Resize(name, newSize, method, u.getDataFormat)
      }
      case u: UniLayerUpSampling2D => {
        val name = uniLayer.getName
        val newSize = List(u.getHeight, u.getWidth)
        val method = u.getMethod.toString
        new UpSampling2D(name, newSize, method, u.getDataFormat)
      }
      case u: UniLayerTopKGather => {
        val name = uniLayer.getName
        val axis = u.getAxis
        new TopKGather(name, axis)
      }
      case u: UniLayerTopK => {
        val name = uniLayer.getName
        val k = u.getK
        val sorted = u.getSorted

        new TopK(name, k, sorted)
      }
      case l: UniLayerNeg => new Neg(uniLayer.getName)
      case l: UniLayerSwish => new Swish(uniLayer.getName, addValue(l))
      case a: UniLayerHardSwish => new HardSwish(uniLayer.getName,  addValue(a))
      case a: UniLayerHardSigmoid => new HardSigmoid(uniLayer.getName, a.getAlpha, a.getBeta)
      case l: UniLayerTanh => new Tanh(uniLayer.getName)
      case l: UniLayerSin => new Sin(uniLayer.getName)
      case l: UniLayerCos => new Cos(uniLayer.getName)
      case l: UniLayerExp => new Exp(uniLayer.getName)
      case l: UniLayerEqual => new Equal(uniLayer.getName)
      case l: UniLayerAbs => new Abs(uniLayer.getName)
      case l: UniLayerSqrt => new Sqrt(uniLayer.getName)
      case l: UniLayerRsqrt => new Rsqrt(uniLayer.getName)
      // keep it at the end
      case l => {
        throw new IllegalArgumentException(s"Node type $l is not supported yet")
      }
    }
    // The clone keeps the layer's input tensor descriptions and replaces its output infos with
    // those derived from the uni layer's output shapes and dtypes.
    layer.clone(layer.inTensorDescs, toisFromUniLayer(uniLayer).toIndexedSeq)
  }


  /**
   * Builds one TensorOutInfo per output, pairing a dtype with a semantics value. Each semantics
   * value is noSemanticsFromUni of that shape's element count, so it depends only on rank.
   */
  private def toisFromUniLayer(l: UniLayer): mutable.Buffer[TensorOutInfo] = {
    val semantics =
      l.getOutShapes.asScala.map(
        shape => noSemanticsFromUni(shape.getElements.size())
      )
    val qt = l.getOutDtypes.asScala.map(new Xtype(_)).toList

    // Equal counts are zipped pairwise, in order.
    if (semantics.size == qt.size)
      semantics
        .zip(qt)
        .map(toi => TensorOutInfo(toi._2, toi._1))
    else if(qt.size > semantics.size) {
      val diff =qt.size-semantics.size
      val sem = semantics ++  IndexedSeq.fill(diff)(FeSemantic.NoSemantics)
      sem
        .zip(qt)
        .map(toi => TensorOutInfo(toi._2, toi._1))
    } else {
      // When there are more shapes than dtypes, the missing dtypes repeat the first dtype, or
      // Xtype.noQtype if there is none. For example, 2 shapes and 1 dtype give 2 infos that share
      // that dtype.
      val qtReplacement = if(qt.nonEmpty) qt.head else Xtype.noQtype
      val diff = semantics.size - qt.size
      val qtn = qt ++ IndexedSeq.fill(diff)(qtReplacement)
      semantics
        .zip(qtn)
        .map(toi => TensorOutInfo(toi._2, toi._1))
    }
  }

}

/*
 * Chooses fixed-point ML values for tensors and checks stored quantization ranges. Per correctML
 * and singleMlSymmetricMCT, the grid step is ML / 2^b, where b is nbits, minus one when signed. A
 * constant flows from quantizeConst through quantizeDynamicBits, which tries candidate widths, to
 * quantizeMls, which slices it by axis rule and asks singleMlMSE for one ML per slice. singleMlMSE
 * tries an exact-grid ML from singleMlSymmetricMCT, then a power-of-two ML from
 * singleMlNoClipping, which searchForMin may shrink. The layerIn2* methods pick those settings
 * from the consuming layer, and the only shared state is the mixed-precision log flag.
 */
package altair.dnn.common.util

import altair.dnn.common.errors.UsingMixedPrecisionLinear
import altair.dnn.common.model.layers._
import altair.dnn.common.model.math.FxpMath
import altair.dnn.common.model.net.LayerEdge
import altair.dnn.common.model.QtypeScala
import altair.dnn.common.tensor.{ShapeScala, Tensor, TensorOutInfo}
import altair.dnn.common.util.QuantJsonUtils.{Axis, Method}
import altair.graph.lib.graph.{GraphLike, Node}
import uni_extensions.common.FeSemantic
import uni_extensions.common.FeSemantic._
import uni_extensions.logging.LoggingKt

import java.{util => ju}
import scala.collection.immutable.ArraySeq
import scala.jdk.CollectionConverters._
import scala.math.{abs, ceil, pow}

object QuantUtils {
  def quantizeConst(const: Const, method: Method, axisRule: Axis, nbitsList: List[Int], symmetricThreshold: Boolean, constLayout: Semantics): Tensor = {
    val axis = mlAxis(const, axisRule, constLayout)
    val res = QuantUtils.quantizeDynamicBits(const.tensor, method, axisRule, axis, nbitsList, signed = true, symmetricThreshold = symmetricThreshold)
    // A width under 8 can only come from quantizeDynamicBits accepting a narrower candidate. The
    // warning is logged once per process through the flag, while the debug line repeats for each
    // such constant.
    if (res.qtype.nbits < 8) {
      if (!foundMixedPrecision) {
        LoggingKt.Logger.logger().message(UsingMixedPrecisionLinear)
        foundMixedPrecision = true
      }
      LoggingKt.Logger.logger().debug("Using mixed precision linear in const: " + const + ": " + res.qtype.nbits + " bits")
    }
    res
  }
  /**
   * Set by the first sub-8-bit constant and never cleared, since only quantizeConst writes it. It
   * is shared by every caller in the process.
   */
  private var foundMixedPrecision = false

  def mlAxis(const: Const, axis: Axis, semantics: Semantics): Int = {
    def containsAndGet(semantic: FeSemantic): Int = {
      val index = semantics.indexOf(semantic)
      // A missing semantic falls back to axis 0 only when the shape's size is at most 1. Otherwise
      // the -1 passes through, and quantizeMls then treats a per-channel rule as one whole-tensor
      // slice.
      if (index == -1 && const.tensor.shape.size <= 1) {
        0
      } else index
    }
    // -1 means no channel axis. Element-wise and tensor-wise both return it.
    axis match {
      case Axis.element_wise => -1
      case Axis.per_Ic => containsAndGet(IN_CHANNELS)
      case Axis.per_Oc => containsAndGet(OUT_CHANNELS)
      case Axis.tensor_wise => -1
    }
  }

  def quantizeDynamicBits(tensor: Tensor, method: Method, axisRule: Axis, axis: Int, nbitsList: List[Int], signed: Boolean, symmetricThreshold: Boolean): Tensor = {
    if (nbitsList.size > 1) {
      // Widest first: a narrower width replaces the best only if its MSE is no worse, so ties go
      // to fewer bits, and the first worse width ends the search. For example, List(2,8,4) is
      // tried as 8, then 4, then 2; if 4 is worse than 8, 2 is never tried and the 8-bit tensor is
      // returned.
      val nBitsSorted = nbitsList.sorted(Ordering.Int.reverse)
      var bestQTensor = quantizeMls(tensor, method, axisRule, axis, nBitsSorted.head, signed, symmetricThreshold)
      var bestMSE = QuantUtils.MSE(tensor.dataD, bestQTensor.dataD)
      val it = nBitsSorted.tail.iterator
      var keepSearching = true
      while (keepSearching && it.hasNext) {
        val nextNBits = it.next()
        val nextQTensor = quantizeMls(tensor, method, axisRule, axis, nextNBits, signed, symmetricThreshold)
        val nextMSE = QuantUtils.MSE(tensor.dataD, nextQTensor.dataD)
        if (nextMSE <= bestMSE) {
          bestQTensor = nextQTensor
          bestMSE = nextMSE
        } else {
          keepSearching = false
        }
      }
      bestQTensor
    } else {
      // A single candidate skips the MSE comparison; an empty list throws on head.
      quantizeMls(tensor, method, axisRule, axis, nbitsList.head, signed, symmetricThreshold)
    }
  }
  def quantizeMls(tensor: Tensor, method: Method, axisRule: Axis, axis: Int, nbits: Int, signed: Boolean, symmetricThreshold: Boolean): Tensor = {
    // Each slice gets its own ML: one per element, one per slice of thickness 1 along axis, or one
    // for the whole tensor. The ML list keeps slice order and goes into the qtype with the same
    // axis.
    val tensors: IndexedSeq[Tensor] = axisRule match {
      case Axis.element_wise => tensor.data.toIndexedSeq.map(x => Tensor(Array(x), ShapeScala(1)))
      case Axis.per_Ic | Axis.per_Oc => if (axis == -1) Tensor.valtoIndexedSeq(tensor) else tensor.split(axis,1)
      case Axis.tensor_wise => Tensor.valtoIndexedSeq(tensor)
    }
    val mls = tensors.map(t => QuantUtils.singleMlMSE(t.data, nbits, signed, method, symmetricThreshold).toFloat)
    tensor.quantize(QtypeScala.xtype(signed, mls, axis, nbits))
  }
  def singleMlNoClipping(tensorData: Array[Double], nbits: Int, signed: Boolean, correctMax: Boolean = true): Double = {
    val absData = tensorData map abs
    val max = tensorData.max
    val absMax = absData.max
    // All zeros would make log2 return -Infinity, so 1.0 is returned instead.
    if (absMax == 0) {
      return 1.0
    }
    // The result is the smallest power of two at or above the largest magnitude. For example,
    // absMax 3 gives 2^ceil(1.58) = 4.
    val ml = pow(2, ceil(log2(absMax)))
    // correctML gets the signed max, because only the positive side stops one step short of ml.
    if (correctMax) {
      correctML(ml, max, nbits, signed)
    } else {
      ml
    }
  }
  def singleMlNoClippingJava(tensorData: ju.List[Float], nbits: Int, signed: Boolean, correctMax: Boolean = true): Float = {
    // Adapter taking a Java list of floats.
    val data = tensorData.asScala.map(_.toDouble).toArray
    singleMlNoClipping(data,nbits,signed,correctMax).toFloat
  }
  // Searches around the symmetric ML for the one with the lowest MSE
  private def singleMlSymmetric(tensorData: Array[Double], nbits: Int, signed: Boolean): Double = {
    val max = tensorData.max
    val negativeMax = abs(tensorData.min)
    val b = if (signed) nbits - 1 else nbits
    // posML is the ML whose top positive code equals max. For example, b = 7 and max 1.27 give
    // 1.27*128/127 = 1.28. The larger of posML and |min| centres the scan.
    val posML = max*pow(2,b)/(pow(2, b) - 1)
    var ml = Math.max(posML, negativeMax)
    val numOfIterations = 1
    for (_ <- 1 to numOfIterations) {
      val rangeMin = ml * 0.7
      val rangeMax = ml * 1.2
      var currentMl = rangeMin
      var qData = FxpMath.fxpRoundSat(ArraySeq.unsafeWrapArray(tensorData), nbits, currentMl, signed)
      var minMSE = QuantUtils.MSE(tensorData, qData)
      var bestML = currentMl
      // The scan covers 0.7 to 1.2 times that ML in steps of one thirtieth of the span, about 31
      // candidates. Strict < keeps the earliest of equal MSEs.
      val rangeStep = (rangeMax - rangeMin) / 30
      while (currentMl < rangeMax) {
        currentMl += rangeStep
        qData = FxpMath.fxpRoundSat(ArraySeq.unsafeWrapArray(tensorData), nbits, currentMl, signed)
        val mse = QuantUtils.MSE(tensorData, qData)
        if (mse < minMSE) {
          minMSE = mse
          bestML = currentMl
        }
      }
      ml = bestML
    }
    ml
  }
  def singleMlSymmetricMCT(tensorData: Array[Double],
    nbits: Int, signed: Boolean
  ): Option[Double] = {
    // Looks for an ML whose grid holds every value almost exactly, and returns None when none is
    // found.
    val sortedVals = tensorData.distinct.sorted
    val b = if (signed) nbits - 1 else nbits
    val maxVal = tensorData.max * pow(2,b)/(pow(2, b) - 1)
    val minVal = tensorData.min
    // maxVal is the same top-code ML as in singleMlSymmetric, and the 0.999 factor shrinks the
    // stopping bound slightly.
    val max = Math.max(maxVal, abs(minVal)) * 0.999
    // A single distinct value has no gaps, so the slightly shrunk symmetric max is returned
    // directly; all zeros give no ML here, and the caller's no-clipping rule picks one.
    if (sortedVals.length == 1) return Option(max).filter(_ > 0)
    val diffs = sortedVals.sliding(2).map(
      x => x(1) - x(0)
    ).toArray

    // The smallest gap between adjacent distinct values is the coarsest grid step that could hold
    // them all.
    val minDiff = diffs.min
    var factor = 1
    val tolerance = math.pow(10, -3.0)

    // A factor passes when each rounded value is within a thousandth of the step from the
    // original.
    def singleMlSymmetricGoodFactor(factor : Int) : Boolean = {
      val lsb = minDiff / factor
      val newQData = FxpMath.fxpRoundSat(ArraySeq.unsafeWrapArray(tensorData), nbits, lsb * pow(2,b), signed)
      tensorData
      .zip(newQData)
      .map(
        x => abs(x._1-x._2)/lsb
      ).forall(
        _ < tolerance
      )
    }
    // The factor grows, shrinking the step to minDiff/2, minDiff/3 and so on, only while the
    // current factor fails and its ML is still at or above max. For example, minDiff 0.25 with b =
    // 7 gives candidate MLs 32, 16, 10.67 and onward.
    while (!singleMlSymmetricGoodFactor(factor) &&
      minDiff / factor * pow(2,b) >= max) factor += 1

    // The check runs again on whichever factor ended the loop, so a factor that still fails yields
    // None.
    if (singleMlSymmetricGoodFactor(factor)) {
      Option(minDiff / factor * pow(2,b))
    } else None
  }

  def singleMlMSE(data: Array[Float], nbits: Int, signed: Boolean, method: Method, symmetricThreshold: Boolean = false): Double = {
    val ddata = data.map(_.toDouble)
    def ml2mse(ml: Double): Double = {
      val newQData = FxpMath.fxpRoundSat(data, nbits, ml, signed)
      QuantUtils.MSE(ddata, FxpMath.doubles(newQData))
    }
    // An exact-grid ML, when found, is returned as is, regardless of method.
    if (symmetricThreshold) {
      val symmetricThresholdOpt = singleMlSymmetricMCT(ddata, nbits, signed)
      if (symmetricThresholdOpt.isDefined) {
        return symmetricThresholdOpt.get
      }
    }
    val startingMl = singleMlNoClipping(ddata, nbits, signed)
    if (method == Method.nc) return startingMl
    // With all zeros the MSE is zero at every ML, so searching could not improve on startingMl.
    if (data.map(abs).max == 0) startingMl else {
      // Halves the ML while the MSE strictly drops, for example 4, then 2, then 1, and keeps the
      // last ML before a step that does not improve.
      QuantUtils.searchForMin(startingMl, ml2mse(startingMl))(ml2mse,_ / 2)
    }
  }

  def correctML(ml: Double, max: Double, nbits: Int, signed: Boolean): Double = {
    val b = if (signed) nbits - 1 else nbits
    // For example, ml 4 with max 4 at 8 bits signed: b = 7, and the top value is 4*127/128 =
    // 3.96875, which is below 4, so 8 is returned.
    val maxPossibleValue = ml*(pow(2, b) - 1) / pow(2, b)
    if (max > maxPossibleValue) {
      ml * 2
    } else ml
  }

  /**
   * log2(0) is -Infinity and a negative input gives NaN.
   */
  def log2: Double => Double = x => Math.log(x) / Math.log(2)

  /**
   * eps keeps the ratio finite when the noise is exactly zero; a higher result means less noise.
   */
  def sqnr(qxs: Array[Double], xs: Array[Double], eps: Double = 1e-7): Double = {
    require(xs.length == qxs.length, "x and quantized x should be of the same size")
    val noise = xs.zip(qxs).map(t => t._1 - t._2)
    meanSquared(xs) / (meanSquared(noise) + eps)
  }
  def MSE(xs: Array[Double], qxs: Array[Double]): Double = {
    require(xs.length == qxs.length, "x and quantized x should be of the same size")
    val noise = xs.zip(qxs).map(t => t._1 - t._2)
    meanSquared(noise)
  }
  /**
   * An empty array gives 0/0, which is NaN.
   */
  def meanSquared(xs: Array[Double]): Double = xs.map(x => x * x).sum / xs.length

  /**
   * Each step reuses the previous y, so f runs once per new candidate, and a tie keeps x0.
   */
  @scala.annotation.tailrec
  def searchForMin[A](x0: A, y0: Double)(f: A => Double, update_x: A => A): A = {
    //assuming f is convex, or at least has one local minimum
    val x1 = update_x(x0) //We start by updating our x
    val y1 = f(x1)

    if (y0 <= y1) x0 //if this value is worse than the previous, take the previous
    else searchForMin(x1, y1)(f, update_x) //else continue the search with the new values
  }
  /**
   * Edges that are not LayerEdge, or that leave another output of the same layer, are dropped. An
   * output with several consumers yields several entries.
   */
  def getNeighborsInput(layerGraph: GraphLike[Layer], layerOut: LayerOut): List[LayerIn] = {
    val outEdges = layerGraph.outEdges(new Node(layerOut.layer))
    outEdges.collect{case e: LayerEdge if e.layerSourceOut == layerOut => e.layerTargetIn}
  }
  
  /**
   * Keeps the original index with each info, pairing info i with layer.outputs(i). Outputs with no
   * consumer are removed.
   */
  def getRealOutTensorInfos(outTensorInfos: IndexedSeq[TensorOutInfo], layer: Layer, graph: GraphLike[Layer]) = outTensorInfos.zipWithIndex.filter{
    case (tensorInfo, i) => getNeighborsInput(graph, layer.outputs(i)).nonEmpty
  }
  
  /**
   * The rule depends only on layer type, never on input index.
   */
  def layerIn2Axis(li: LayerIn): Axis = li.layer match {
    case _: Conv2D | _: Conv2DTranspose | _: MatMulBias | _: Mul | _: Min | _: Max | _: Add | _: Sub | _: BiasAdd => Axis.per_Oc
    case _: BatchNorm | _: LayerNorm | _: FusedBatchNorm => Axis.element_wise
    case _: BoxDecode => Axis.tensor_wise
    case _ => Axis.tensor_wise
  }
  
  def layerIn2Method(li: LayerIn): Method = li.layer match {
    case _: Conv2D | _: MatMulBias | _: Mul | _: Min | _: Max | _: Add | _: Sub | _: BiasAdd => Method.sqnr
    case _: BatchNorm | _: LayerNorm | _: FusedBatchNorm | _: BoxDecode => Method.nc
    case _ => Method.nc
  }
  /**
   * quantizeDynamicBits sorts the candidates, so the order in these lists has no effect. The
   * guarded Conv2D case must come before the unguarded one, so that groups other than 1 fall to 8
   * bits only.
   */
  def layerIn2Nbits(li: LayerIn): List[Int] = (li.layer, li.index) match {
    case (d: Conv2D, 1) if d.groups == 1 =>  List(8,4,2)
    case (_: Conv2D, 1) =>  List(8)
    case (_: MatMulBias, 1) => List(8,4,2)
    case (_: Mul, 1) | (_: Min, 1) | (_: Max, 1) | (_: Add, 1) | (_: Sub, 1) => List(8)
    case (_: BatchNorm, _) | (_: LayerNorm, _) | (_: FusedBatchNorm, _) => List(8)
    case (_: BoxDecode, 1) => List(16)
    case (_: BiasAdd, 1) => List(32)
    case (_: Conv2D, 2) => List(32)
    case (_: MatMulBias, 2) => List(32)
    case _ => List(8)
  }
  
  /**
   * True only for input 1 of Conv2D and MatMulBias, the inputs whose ML singleMlSymmetricMCT then
   * tries first.
   */
  def layerIn2SymmetricThreshold(li: LayerIn): Boolean = (li.layer, li.index) match {
    case (_: Conv2D, 1) => true
    case (_: MatMulBias, 1) => true
    case _ => false
  }  
  /**
   * The tolerance scales with |b|, so argument order matters; validateMinMax passes the actual max
   * as b.
   */
  private def valuesAreClose(a: Float, b: Float): Boolean = {
    val atol = 1e-8
    val rtol = 1e-5
    abs(a - b) <= (atol + rtol * abs(b))
  }
  def validateMinMax(minMaxList: IndexedSeq[(Float,Float)], nBits: Int): List[String] = {
    // Each pair yields at most one message, from the first check it fails, and messages keep input
    // order.
    def minMaxAreOK(min: Float, max: Float, nBits: Int): Option[String] = {
      if (max == 0) {
        Some(s"Max value should be positive, is $max")
      } else if (min > 0) {
        Some(s"Min value should not be positive, is $min")
      } else if (min < 0) {
        // Signed case, for example nBits 8, min -4 and max 3.96875: ml is 4, expectedMax is 4 -
        // 4/128 = 3.96875, and min equals -ml, so there is no issue.
        val ml = QuantUtils.calcMlByMinMax(min, max, nBits)
        val expectedMax = (ml - ml/Math.pow(2,nBits-1)).toFloat
        if (!valuesAreClose(expectedMax,max)) {
          Some(s"QInfo Max value is not tight. Expected $expectedMax, actual $max, actual min = $min")
        } else if (min != -ml) {
          Some(s"Quantization min $min and max $max are not the same power of 2.")
        } else None
      } else {
        // Unsigned case, for example nBits 8 and max 3.984375: ml is 4 and expectedMax is 4 -
        // 4/256 = 3.984375.
        val ml = calcMlByMinMax(0, max, nBits)
        val expectedMax = (ml - ml / Math.pow(2, nBits)).toFloat
        if (!valuesAreClose(expectedMax, max)) {
          Some(s"Quantization max is not power of 2. Expected $expectedMax, actual $max, min = $min")
        } else None
      }
    }

    var listOfIssues:scala.collection.mutable.ListBuffer[String] = scala.collection.mutable.ListBuffer()
    minMaxList.foreach {
      case (min, max) => minMaxAreOK(min,max,nBits).foreach(listOfIssues.addOne(_))
    }
    listOfIssues.toList
  }
  def calcMlByMinMax(min: Float, max: Float, nbits: Int): Float = {
    // Both values zero give pow(2, -Infinity) = 0, so the result is 0.
    val maxVal = scala.math.max(abs(min), max)
    val tempML = scala.math.pow(2, scala.math.ceil(log2(maxVal))).toFloat
    if (tempML >= max) tempML
    else 2 * tempML
  }
}

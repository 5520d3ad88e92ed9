/*
 * Resizes a tensor along its first two dimensions (height, then width) by running a 1-D resampler
 * over each axis in turn. Each pass resizes every vector along one axis and leaves that axis last;
 * moveLastDimBack then moves it back to its position. cropAndResize turns a normalized box into a
 * start offset and step per axis for bilinear sampling. The centered bilinear and nearest-neighbor
 * resamplers instead take their sample points from the input-to-output size ratio.
 */
package altair.dnn.common.model.math

import altair.dnn.common.image.Box
import altair.dnn.common.tensor.{ShapeScala, Tensor}
import altair.dnn.common.tensor.types.Vector

object ResizeMath {

  // normBox must have sides in range [0..1], this is not checked here
  def cropAndResize(input: Tensor,
                    normBox: Box,
                    outH: Int,
                    outW: Int,
                    extrapVal: Float = -1,
                    smearEdges: Boolean = false,
                    centered: Boolean = false): Tensor = {

    // The config is computed on the input's own shape, treating dimension 0 as height and
    // dimension 1 as width.
    val config = calculateResizeAndCropConfig(input.shape, normBox, outW, outH)
    cropAndResizeWithParameters(
      input,
      config.startY,
      config.startX,
      config.stepH,
      config.stepW,
      outH,
      outW,
      extrapVal,
      smearEdges,
      centered
    )

  }

  def cropAndResizeWithParameters(input: Tensor,
                                  startY: Double,
                                  startX: Double,
                                  stepH: Double,
                                  stepW: Double,
                                  outH: Int,
                                  outW: Int,
                                  extrapVal: Double = -1,
                                  smearEdges: Boolean = false,
                                  centered: Boolean): Tensor = {

    // flatMap concatenates the resized vectors, so the data holds outH values for each combination
    // of the remaining dimensions, matching the shape built next.
    val resizedOnH =
      input.sliceVectorsByDim(0).flatMap { col =>
        if (centered)
          centeredBilinear(col, outH)
        else
          bilinear(col,
            outH,
            startY.toFloat,
            stepH.toFloat,
            extrapVal.toFloat,
            smearEdges
          )
      }

    val hResTensor = Tensor(resizedOnH,
      ShapeScala(input.shape.drop(1) :+ outH)
    )
    // Brings outH back to index 0, so dimension 1 is the width axis for the second pass.
    val hResShifted = moveLastDimBack(hResTensor, 0)

    val resizedOnW = hResShifted.sliceVectorsByDim(1).flatMap { row =>
      if (centered)
        centeredBilinear(row, outW)
      else
        bilinear(row,
        outW,
        startX.toFloat,
        stepW.toFloat,
        extrapVal.toFloat,
        smearEdges
      )
    }
    // At this point the shape is outH, the untouched dimensions, then outW; the final move places
    // outW at index 1.
    val wResTensor = Tensor(resizedOnW,
      ShapeScala(outH +: hResShifted.shape.drop(2) :+ outW)
    )

    moveLastDimBack(wResTensor, 1)

  }

  def nearestNeighborResize(input: Tensor, outH: Int, outW: Int): Tensor = {

    val resizedOnH =
      input.sliceVectorsByDim(0).flatMap { col =>
        nearestNeighborCalc(col, outH)
      }

    val hResTensor = Tensor(resizedOnH,
      ShapeScala(input.shape.drop(1) :+ outH)
    )
    val hResShifted = moveLastDimBack(hResTensor, 0)

    val resizedOnW = hResShifted.sliceVectorsByDim(1).flatMap { row =>
        nearestNeighborCalc(row, outW)
    }

    val wResTensor = Tensor(resizedOnW,
      ShapeScala(outH +: hResShifted.shape.drop(2) :+ outW)
    )

    moveLastDimBack(wResTensor, 1)

  }
  case class ResizeAndCropConfig(startY: Double,startX: Double, stepH: Double,stepW: Double )
  /**
   * Example: h=5 with y0=0.25 and y1=0.75 gives startY=1 and endY=3; with outH=3, stepH=1, so rows
   * 1, 2 and 3 are sampled. When out is 1 the step is -1, but only the start is used because
   * ind*step is 0.
   */
  private def calculateResizeAndCropConfig(shape: ShapeScala, normBox: Box, outW: Int, outH: Int) ={
    val h = shape(0)
    val w = shape(1)
    val startY = normBox.y0 * (h - 1)
    val endY = normBox.y1 * (h - 1)
    val startX = normBox.x0 * (w - 1)
    val endX = normBox.x1 * (w - 1)
    val stepH = if (outH == 1) -1.0
    else (endY - startY) / (outH - 1).toDouble
    val stepW = if (outW == 1) -1.0
    else (endX - startX) / (outW - 1).toDouble

    ResizeAndCropConfig(startY,startX,stepH,stepW)
  }

  /**
   * For rank 3, dimInd 0 gives the order (2,0,1) and dimInd 1 gives (0,2,1).
   */
  private def moveLastDimBack(t: Tensor, dimInd: Int): Tensor = {
    val tDims = t.shape.indices
    val dimsOrder =
      (tDims.take(dimInd) ++ IndexedSeq(tDims.last) ++ tDims.drop(dimInd)).dropRight(1)
    t.shiftDims(dimsOrder: _*)
  }

  // Vector resize with bilinear interpolation
  def bilinear(input: Vector,
               outSize: Int,
               start: Float,
               step: Float,
               extrapVal: Float,
               smearEdges: Boolean): Vector = {

    val maxInpInd = input.length - 1
    // padding so that x0 + 1 stays in bounds at the last index
    val input0 = input :+ 0f

    (0 until outSize).toArray.map { ind =>
      // Example: start=1.5 and step=0.5 sample positions 1.5, 2.0, 2.5 and so on.
      val x = start + ind * step

      // With smearEdges, out-of-range positions repeat the edge values instead of yielding
      // extrapVal.
      val clampedX = if (smearEdges) math.min(math.max(x, 0f), maxInpInd) else x

      if (clampedX < 0 | clampedX > maxInpInd)
        extrapVal
      else {
        // At x == maxInpInd, x1 points at the zero padding, but its weight clampedX - x0 is 0.
        val x0 = clampedX.floor.toInt
        val x1 = x0 + 1
        // F(x) = (x1-x) * f(x0) + (x-x0) * f(x1)
        (clampedX - x0) * input0.apply(x1) + (x1 - clampedX) * input0.apply(x0)
      }
    }
  }

  private def isEven(x: Int): Boolean = x % 2 == 0

  /**
   * Whole-number positions are read directly, and positions at or past either end take the edge
   * value.
   */
  private def calcBilinear(p: Float, input: Vector, inSize: Int): Float = {

    val x = p - p.floor.toInt

    if (x == 0) {
      input(p.toInt)
    } else if (p <= 0) {
      input(0)
    } else if (p >= (inSize - 1)) {
      input(inSize - 1)
    } else {
      val x0 = p.floor.toInt
      val x1 = x0 + 1
      // F(x) = (1-x) * f(x0) + x * f(x1)
      (1 - x) * input(x0) + x * input(x1)
    }
  }

  // bilinear resize with sample points centered around the middle of the input
  private def centeredBilinear(input: Vector, outSize: Int): Vector = {

    val inSize = input.length

    if (inSize != outSize) {

      // Example: inSize=4 and outSize=2 give step 2 and startingI 1.5. Because outSize is even,
      // the points are 0.5 and 2.5, each halfway between two inputs.
      val step = inSize / outSize.toFloat

      val startingI =
        if (isEven(inSize)) inSize / 2 - 0.5f else (inSize / 2).toFloat
      val calculationPoints =
        if (isEven(outSize))
          (0 until outSize).map(i =>
            startingI + step * (i - outSize / 2 + 0.5f)
          )
        else (0 until outSize).map(i => startingI + step * (i - outSize / 2))

      calculationPoints.map(p => calcBilinear(p, input, inSize)).toArray

    } else input

  }

  // nearest neighbor resize sampling at the centers of the output cells
  def nearestNeighborCalc(input: Vector, outSize: Int): Vector = {
    val inSize = input.length
    if (inSize != outSize) {
      val step = inSize / outSize.toFloat
      // Example: inSize=2 and outSize=4 give step 0.5 and points 0.25, 0.75, 1.25 and 1.75, which
      // read indices 0, 0, 1 and 1.
      val calculationPoints = (0 until outSize).map(i => step * (i + 0.5f))
      calculationPoints.map(p => calcNearest(p, input)).toArray
    } else input
  }

  private def calcNearest(p: Float, input: Vector): Float = {
    // The largest point, step*(outSize-0.5), is below inSize, so the floored index stays in range.
    input(p.floor.toInt)
  }
}

package altair.dnn.common.model.math

import altair.dnn.common.model.QtypeScala._
import altair.dnn.common.model.QtypeScala
import altair.dnn.common.tensor.Tensor
import scala.collection.immutable.ArraySeq
import scala.math.BigDecimal.RoundingMode
import uni.model.model.accuracy.QtypePerElement
import uni_extensions.common.Xtype

object FxpMath {

  def doubles(x: Array[Float]): Array[Double] = {
    x.map { _.toDouble }
  }

  def floats(x: Array[Double]): Array[Float] = {
    x.map { _.toFloat }
  }

  /**
    * Round to even
    *
    * @param x   - Number to round
    * @param lsb - Least significant bit
    * @return rounded number
    */
  private def fxpRound(x: Double, lsb: Double): Double = {
    // Scale to LSB units, round half to even, scale back. With lsb=0.03125, 0.046875 is 1.5 units,
    // which rounds to 2 and gives 0.0625. BigDecimal throws on NaN or infinite input.
    BigDecimal(x / lsb).setScale(0, RoundingMode.HALF_EVEN).doubleValue * lsb
  }

  /**
    * Saturate the given value when required
    *
    * @param x      value to saturate
    * @param ml     max level for positive value
    * @param lsb    least significant bit
    * @param signed indicates if x represents a signed number
    * @return saturated value
    */
  def fxpSat(x: Double, ml: Double, lsb: Double, signed: Boolean): Double = {
    // Zero and positive values cap at ml - lsb. Negative values floor at -ml when signed and at 0
    // when unsigned.
    if (x >= 0) {
      math.min(x, ml - lsb)
    } else {
      val minVal: Double = if (signed) -ml else 0.0
      math.max(x, minVal)
    }
  }

  /**
    * Perform round-to-even and saturation operations
    *
    * @param data   Data to perform operations on
    * @param nBits  number of bits used in the representation (e.g. int8 has 8bits)
    * @param ml     max level (the maximum value is ml - lsb)
    * @param signed indicates if x represents a signed number
    * @return Saturated and rounded data.
    */
  def fxpRoundSat(data: Array[Float], nBits: Int, ml: Double, signed: Boolean): Array[Float] = {
    val lsb = calcLSB(nBits, ml, signed)
    data.map { x =>
      // Rounding comes before saturation so a value rounded up past the top level is still
      // clipped.
      val rounded = fxpRound(x, lsb)
      fxpSat(rounded, ml, lsb, signed).toFloat
    }
  }
  def fxpRoundSat(datum: Float, nBits: Int, ml: Double, signed: Boolean): Float = {
    val lsb = calcLSB(nBits, ml, signed)
    val rounded = fxpRound(datum, lsb)
    fxpSat(rounded, ml, lsb, signed).toFloat
  }

  /**
    * Perform round-to-even and saturation operations
    *
    * @param data   Data to perform operations on
    * @param nBits  number of bits used in the representation (e.g. int8 has 8bits)
    * @param ml     max level (the maximum value is ml - lsb)
    * @param signed indicates if x represents a signed number
    * @return Saturated and rounded data.
    */
  def fxpRoundSat(data: IndexedSeq[Double], nBits: Int, ml: Double, signed: Boolean): Array[Double] = {
    val lsb = calcLSB(nBits, ml, signed)
    val res = data.map { x =>
      val rounded = fxpRound(x, lsb)
      fxpSat(rounded, ml, lsb, signed)
    }
    res.toArray
  }

  def tensorFxpRoundSat(t: Tensor, qtype: Xtype): Tensor = {

    // An mlAxis of -1 selects the last axis.
    val mlAxis: Int = if (qtype.mlAxis == -1) t.shape.size - 1 else qtype.mlAxis

    val res = if (QtypeScala.scml(qtype).size == 1) {
      val qdata: Array[Double] =
        fxpRoundSat(ArraySeq.unsafeWrapArray(doubles(t.data)), qtype.nbits, scml(qtype).head, qtype.isSigned)
      new Tensor(floats(qdata), t.shape)
    } else if (qtype.uniDtype.isInstanceOf[QtypePerElement]) {
      val mls: IndexedSeq[Float] = scml(qtype)
      // Per-element mode needs exactly one ml per tensor element.
      require(t.shape.product == mls.size)
      val fixed = t.data.zip(mls).map {
        case (d, ml) =>
          fxpRoundSat(d, qtype.nbits, ml, qtype.isSigned)
      }
      new Tensor(fixed, t.shape)
    } else {
      val mls: IndexedSeq[Float] = QtypeScala.scml(qtype)
      if (t.shape(mlAxis) != mls.size) {
        require(
          t.shape(mlAxis) == mls.size,
          s"While quantizing, number of mls (${mls.size}) does not mach ml axis ($mlAxis) size (${t.shape(mlAxis)})"
        )
      }
      // separate the tensors using the tensor axis

      val channels = t.unstackOnAxis(mlAxis, keepDims = false)
      // round and clip per ml channel
      val isSigned = qtype.isSigned
      val qChannels = channels.zip(mls).map {
        case (c, ml) =>
          fxpRoundSat(c.data, qtype.nbits, ml, isSigned)
      }
      // restore channels to tensor
      val qTensors = qChannels.map { c => new Tensor(c, channels.head.shape) }
      val combined = if (t.shape.size == 1) Tensor(qTensors).squeeze() else Tensor(qTensors)
      // Channels are stacked on axis 0, so this order moves that axis back to position mlAxis.
      val reorder  = (1 to mlAxis) ++ (0 to 0) ++ ((mlAxis + 1) until t.shape.size)

      combined.shiftDims(reorder)
    }
    res.withQtype(qtype)

  }

  def calcLSB(nBits: Int, ml: Double, signed: Boolean): Double = {

    // Least significant bit
    val bitsForRange = if (signed) nBits - 1 else nBits
    // Signed values give one bit to the sign. With nBits=8 and ml=4, lsb is 4/128 = 0.03125 when
    // signed and 4/256 when unsigned.
    ml / math.pow(2, bitsForRange)
  }

  def log2(x: Double): Double = {
    math.log(x) / math.log(2)
  }

  /** Convert float numbers to fixed point representation integers
    *
    * @param value    value to convert
    * @param ml       max level of the target fxp
    * @param nofBits  number of bits of the target fxp representation
    * @param unsigned true if the target fxp is unsigned
    */
  def float2fxp(value: Double, ml: Double, nofBits: Int, unsigned: Boolean): Int = {

    /** A few bits of the integer part + all the bits of the fraction part */
    val twoPowerN = if (unsigned) Math.pow(2, nofBits).toLong else Math.pow(2, nofBits - 1).toLong
    // Value 1.0 with ml=4 and 8 signed bits gives 1.0/4*128 = 32, clamped to [-128, 127].
    val minVal    = if (unsigned) 0L else -twoPowerN
    val maxVal    = twoPowerN - 1L

    // Scale
    val fraction = (value / ml) * twoPowerN

    // Saturate
    val int = Math.max(Math.min(fraction, maxVal), minVal)

    // The scaled value is never rounded, so toInt truncates toward zero.
    int.toInt
  }

}

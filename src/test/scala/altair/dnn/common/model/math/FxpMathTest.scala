/*
 * Tests FxpMath's fixed-point rounding. Values snap to multiples of an lsb taken from the bit
 * width and ML, ties go to the even multiple, and results saturate to the representable range.
 * Tensor rounding applies one ML per slice along the qtype's axis. float2fxp scales to an integer,
 * cuts the fraction and clamps.
 */
package altair.dnn.common.model.math

import altair.dnn.common.model.QtypeScala
import altair.dnn.common.tensor.{ShapeScala, Tensor}
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class FxpMathTest {

  @Test def roundsHalfToEvenAndSaturates(): Unit = {
    // signed 8 bits, ML 4: lsb 1/32, range [-4, 3.96875]; 1.5 and 2.5 lsb both round to 2 lsb
    assertArrayEquals(Array(0.0625f, 0.0625f, -4f, 3.96875f, 1f),
      FxpMath.fxpRoundSat(Array(0.046875f, 0.078125f, -5f, 3.99f, 1f), 8, 4.0, true))
    // unsigned 2 bits, ML 2: lsb 0.5, range [0, 1.5]
    assertArrayEquals(Array(0f, 0.5f, 1.5f), FxpMath.fxpRoundSat(Array(-1f, 0.5f, 2f), 2, 2.0, false))
    // 1.75 is 3.5 lsb, which rounds to 4 lsb = 2.0 and then saturates to 1.5.
    assertEquals(1.5f, FxpMath.fxpRoundSat(1.75f, 2, 2.0, false))
  }

  @Test def tensorFxpRoundSatPerAxisAndPerElement(): Unit = {
    // ML per column (axis -1 is the last): 1, 4, 0.5 with signed 8 bits, lsb 1/128, 1/32, 1/256
    val q = QtypeScala.signedPerAxis(IndexedSeq(1f, 4f, 0.5f), -1, 8)
    val t = FxpMath.tensorFxpRoundSat(Tensor(Array(0.3f, 3f, 0.2f, -2f, -5f, -0.6f), ShapeScala(2, 3)), q)
    // 0.3 × 128 = 38.4 rounds to 38/128 = 0.296875. -2 saturates to -1 under ML 1, and -0.6
    // saturates to -0.5 under ML 0.5.
    assertArrayEquals(Array(0.296875f, 3f, 0.19921875f, -1f, -4f, -0.5f), t.data)
    assertEquals(ShapeScala(2, 3), t.shape)
    assertEquals(q, t.qtype)
    // one ML per element
    val pe = QtypeScala.xtype(true, IndexedSeq(4f, 2f), -1, 8)
    // With ML 2 the lsb is 1/64, so 3 saturates to 127/64 = 1.984375.
    assertArrayEquals(Array(3f, 1.984375f), FxpMath.tensorFxpRoundSat(Tensor(Array(3f, 3f), ShapeScala(2)), pe).data)
  }

  @Test def float2fxpScalesTruncatesAndClamps(): Unit = {
    assertEquals(32, FxpMath.float2fxp(1.0, 4, 8, unsigned = false))
    // -0.3 × 128 = -38.4 gives -38, so the fraction is cut toward zero. Unsigned 0.99 × 256 =
    // 253.44 gives 253.
    assertEquals(-38, FxpMath.float2fxp(-0.3, 1, 8, unsigned = false))
    assertEquals(-128, FxpMath.float2fxp(-5.0, 4, 8, unsigned = false))
    assertEquals(253, FxpMath.float2fxp(0.99, 1, 8, unsigned = true))
    assertEquals(255, FxpMath.float2fxp(2.0, 1, 8, unsigned = true))
    assertEquals(0, FxpMath.float2fxp(-1.0, 1, 8, unsigned = true))
  }
}

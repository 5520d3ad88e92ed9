package altair.dnn.common.util

import altair.dnn.common.loader.PlainTensor
import altair.dnn.common.model.QtypeScala
import altair.dnn.common.model.layers.Const
import altair.dnn.common.tensor.{ShapeScala, Tensor}
import altair.dnn.common.util.QuantJsonUtils.{Axis, Method}
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import uni.model.model.accuracy.{QtypePerAxis, QtypePerTensor}
import uni_extensions.common.FeSemantic.{IN_CHANNELS, OUT_CHANNELS, Semantics}

class QuantUtilsTest {

  private def const(data: Float*)(dims: Int*): Const =
    Const("w", PlainTensor(Tensor(data.toArray, ShapeScala(dims: _*))), ShapeScala(dims: _*), None)

  @Test def quantizesConstPerTensorAndPerChannel(): Unit = {
    // 2 signed bits, tensor-wise. nc: max 0.75 rounds up to ML 1, which cannot hold 0.75 (top code 0.5), so ML 2,
    // lsb 1: [1, 0, 0, 0] (0.5 rounds half to even). sqnr halves ML while the MSE drops: ML 1 (lsb 0.5) gives
    // [0.5 x4] with MSE 0.0625/4, ML 0.5 clips everything to 0.25 and is worse.
    val c = const(0.75f, 0.5f, 0.5f, 0.5f)(2, 2)
    val nc = QuantUtils.quantizeConst(c, Method.nc, Axis.tensor_wise, List(2), false, Semantics.of())
    assertArrayEquals(Array(1f, 0f, 0f, 0f), nc.data)
    assertEquals(IndexedSeq(2f), QtypeScala.scml(nc.qtype))
    assertTrue(nc.qtype.uniDtype.isInstanceOf[QtypePerTensor])
    val sqnr = QuantUtils.quantizeConst(c, Method.sqnr, Axis.tensor_wise, List(2), false, Semantics.of())
    assertArrayEquals(Array(0.5f, 0.5f, 0.5f, 0.5f), sqnr.data)
    assertEquals(IndexedSeq(1f), QtypeScala.scml(sqnr.qtype))

    // Per output channel (axis 0). Row 0 [1, -0.5] needs ML 2, row 1 [0.25, 0.125] ML 0.5. Both rows are exact at
    // 8 and 4 bits, so the tie goes to 4 bits; 2 bits loses -0.5 and 0.125 and ends the search.
    val oc = QuantUtils.quantizeConst(const(1f, -0.5f, 0.25f, 0.125f)(2, 2), Method.sqnr, Axis.per_Oc, List(8, 4, 2), false,
      Semantics.of(OUT_CHANNELS, IN_CHANNELS))
    assertEquals(4, oc.qtype.nbits)
    assertEquals(0, oc.qtype.mlAxis)
    assertTrue(oc.qtype.uniDtype.isInstanceOf[QtypePerAxis])
    assertEquals(IndexedSeq(2f, 0.5f), QtypeScala.scml(oc.qtype))
    assertArrayEquals(Array(1f, -0.5f, 0.25f, 0.125f), oc.data)
    assertEquals(ShapeScala(2, 2), oc.shape)

    // under the symmetric threshold the exact grid of row 0 is ML 64 (lsb 0.5); the all-zero row 1 has no grid and
    // takes the unit ML of the no-clipping rule
    val zeroRow = QuantUtils.quantizeConst(const(1f, -0.5f, 0f, 0f)(2, 2), Method.sqnr, Axis.per_Oc, List(8), true,
      Semantics.of(OUT_CHANNELS, IN_CHANNELS))
    assertEquals(IndexedSeq(64f, 1f), QtypeScala.scml(zeroRow.qtype))
    assertArrayEquals(Array(1f, -0.5f, 0f, 0f), zeroRow.data)
  }

  @Test def validateMinMaxReportsRangesTheQtypeCannotHold(): Unit = {
    val ranges = IndexedSeq(
      (-4f, 3.96875f),   // signed 8 bits, ML 4: fine
      (0f, 0.99609375f), // unsigned 8 bits, ML 1: fine
      (-4f, 4f),
      (-3f, 3.96875f),
      (0.5f, 1f),
      (-1f, 0f),
      (0f, 1f))
    assertEquals(List(
      "QInfo Max value is not tight. Expected 3.96875, actual 4.0, actual min = -4.0",
      "Quantization min -3.0 and max 3.96875 are not the same power of 2.",
      "Min value should not be positive, is 0.5",
      "Max value should be positive, is 0.0",
      "Quantization max is not power of 2. Expected 0.99609375, actual 1.0, min = 0.0"),
      QuantUtils.validateMinMax(ranges, 8))
  }
}

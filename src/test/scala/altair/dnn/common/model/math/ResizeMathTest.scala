package altair.dnn.common.model.math

import altair.dnn.common.image.Box
import altair.dnn.common.tensor.{ShapeScala, Tensor}
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class ResizeMathTest {

  // 3x3 HW image with value 3y + x, so a bilinear sample at (y, x) is 3y + x
  private val img = Tensor(Array.tabulate(9)(_.toFloat), ShapeScala(3, 3))

  @Test def cropAndResizeSamplesTheBoxBilinearly(): Unit = {
    // box rows 0.125..1 -> y 0.25, 2.0; cols 0.25..0.75 -> x 0.5, 1.0, 1.5
    val out = ResizeMath.cropAndResize(img, Box(0.125, 0.25, 1.0, 0.75), 2, 3)
    assertEquals(ShapeScala(2, 3), out.shape)
    assertArrayEquals(Array(1.25f, 1.75f, 2.25f, 6.5f, 7f, 7.5f), out.data)
  }

  @Test def outsideSamplesExtrapolateOrSmearAndCenteredIgnoresTheCrop(): Unit = {
    // y -1, 0 and x 1, 2.5: only (0, 1) lies inside
    assertArrayEquals(Array(-7f, -7f, 1f, -7f),
      ResizeMath.cropAndResizeWithParameters(img, -1, 1, 1, 1.5, 2, 2, -7, smearEdges = false, centered = false).data)
    // smeared: y -1 -> 0 and x 2.5 -> 2
    assertArrayEquals(Array(1f, 2f, 1f, 2f),
      ResizeMath.cropAndResizeWithParameters(img, -1, 1, 1, 1.5, 2, 2, -7, smearEdges = true, centered = false).data)
    // centered: 3 rows to 2 samples at y 0.25, 1.75; width 3 to 3 is kept
    assertArrayEquals(Array(0.75f, 1.75f, 2.75f, 5.25f, 6.25f, 7.25f),
      ResizeMath.cropAndResizeWithParameters(img, 5, 5, 9, 9, 2, 3, centered = true).data)
  }

  @Test def nearestNeighborAndVectorBilinear(): Unit = {
    // rows 0,0,1,1,2,2 (centers 0.25..2.75 with step 0.5), cols 0 and 2 (centers 0.75, 2.25)
    val nn = ResizeMath.nearestNeighborResize(img, 6, 2)
    assertEquals(ShapeScala(6, 2), nn.shape)
    assertArrayEquals(Array(0f, 2f, 0f, 2f, 3f, 5f, 3f, 5f, 6f, 8f, 6f, 8f), nn.data)
    assertArrayEquals(Array(3f, 4f, 5f), ResizeMath.bilinear(Array(2f, 6f), 3, 0.25f, 0.25f, 0f, false))
  }
}

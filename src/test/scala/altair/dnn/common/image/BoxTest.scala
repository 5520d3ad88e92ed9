/*
 * Checks Box geometry: intersection, union area, IoU, clipping, and building a Box from an XYXY
 * sequence.
 */
package altair.dnn.common.image

import altair.dnn.common.model.layers.XYXY
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class BoxTest {

  @Test def iouIntersectUnionAndClip(): Unit = {
    val a = Box(0, 0, 2, 2)
    val b = Box(3, 3, 1, 1) // corners in any order
    assertEquals(Box(1, 1, 2, 2), a.intersect(b))
    // b normalizes to (1, 1, 3, 3), so the union is 4 + 4 - 1 overlap = 7 and the IoU is 1/7.
    assertEquals(7.0, a.union(b))
    assertEquals(1.0 / 7, a.iouOverlap(b), 1e-12)
    // touching edges do not overlap
    assertEquals(Box.origin, a.intersect(Box(2, 0, 3, 2)))
    assertEquals(0.0, a.iouOverlap(Box(2, 0, 3, 2)))
    assertEquals(Box(0, 0.5, 2, 1), Box(3, 1.5, -1, 0.5).clip(Box(0, 0, 2, 1)))
    assertEquals(Box(1, 0, 3, 2), Box(IndexedSeq(0.0, 1.0, 2.0, 3.0), XYXY()))
  }
}

/*
 * Checks that QtypeScala's builders agree with each other. The string, boolean and named factories
 * must give equal qtypes, and withMl must replace the MLs while keeping the axis, bit width and
 * sign.
 */
package altair.dnn.common.model

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import uni.model.model.accuracy.{QtypePerAxis, QtypePerTensor}

class QtypeScalaTest {

  @Test def buildsQtypes(): Unit = {
    val s = QtypeScala("signed", IndexedSeq(4f), -1, 8)
    assertTrue(s.isSigned)
    assertTrue(s.uniDtype.isInstanceOf[QtypePerTensor])
    assertEquals((IndexedSeq(4f), 8), (QtypeScala.scml(s), s.nbits))
    val u = QtypeScala.xtype(false, IndexedSeq(1f, 2f), 1, 4)
    assertTrue(u.isUnsigned)
    assertTrue(u.uniDtype.isInstanceOf[QtypePerAxis])
    assertEquals(u, QtypeScala.unsignedQtype(IndexedSeq(1f, 2f), 1, 4))
    assertEquals(s, QtypeScala.fromSignedBoolean(true, IndexedSeq(4f), -1, 8))
    // per axis even with a single ML
    assertTrue(QtypeScala.signedPerAxis(IndexedSeq(2f), 0, 8).uniDtype.isInstanceOf[QtypePerAxis])
    val w = QtypeScala.withMl(u, IndexedSeq(8f, 16f))
    assertEquals((1, IndexedSeq(8f, 16f), 4, true), (w.mlAxis, QtypeScala.scml(w), w.nbits, w.isUnsigned))
  }
}

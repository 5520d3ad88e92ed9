/*
 * Scala-side helpers that build and read Xtype values by converting multiplier sequences between
 * Scala IndexedSeq and java.util.List around Xtype's Java factories. The Boolean and String
 * overloads first resolve a QtypeSignedness, then delegate to the QtypeSignedness overload of
 * xtype.
 */
package altair.dnn.common.model

import uni_extensions.common.{QtypeSignedness, Xtype}

import java.util
import scala.jdk.CollectionConverters.{SeqHasAsJava, _}

object QtypeScala {

  def withMl(qtype: Xtype, _ml: IndexedSeq[Float]): Xtype = {
    // Keeps the type's existing mlAxis and replaces only the multiplier list.
    qtype.withMl(qtype.mlAxis, floatsToJava(_ml))
  }

  /**
   * Each Double is narrowed to Float, so precision beyond Float is rounded away.
   */
  def toJava(_ml: Double*): util.List[Float] = {
    _ml.map(_.toFloat).asJava
  }

  def mlToJava(_ml: IndexedSeq[Double]): util.List[Float] = {
    _ml.map(_.toFloat).asJava
  }

  def floatsToJava(_ml: IndexedSeq[Float]): util.List[Float] = {
    _ml.asJava
  }

  def mlToScala(ml: java.util.List[Float]): IndexedSeq[Float] = {
    ml.asScala.toIndexedSeq
  }

  def xtype(sign: Boolean, mls: IndexedSeq[Float], mlAxis: Int, nBits: Int): Xtype = {
    // true selects signed and false selects unsigned.
    val signed = sign match {
      case true  => QtypeSignedness.QtypeSigned
      case false => QtypeSignedness.QtypeUnsigned
    }
    xtype(signed, mls, mlAxis, nBits)
  }

  def xtype(sign: QtypeSignedness, mls: IndexedSeq[Float], mlAxis: Int, nBits: Int): Xtype = {
    Xtype.fromSignedness(sign, floatsToJava(mls), mlAxis, nBits)
  }

  def scml(qtype: Xtype): IndexedSeq[Float] = {
    mlToScala(qtype.ml)
  }

  def fromSignedBoolean(signed: Boolean, _ml: IndexedSeq[Float], mlAxis: Int, nbits: Int): Xtype = {
    Xtype.fromSignedBoolean(signed, floatsToJava(_ml), mlAxis, nbits)
  }

  def unsignedQtype(_ml: IndexedSeq[Float], mlAxis: Int, nbits: Int): Xtype = {
    Xtype.UnsignedQtype(floatsToJava(_ml), mlAxis, nbits)
  }

  def signedPerAxis(_ml: IndexedSeq[Float], mlAxis: Int, nbits: Int): Xtype = {
    Xtype.perAxis(QtypeSignedness.QtypeSigned, floatsToJava(_ml), mlAxis, nbits)
  }

  /**
   * The signedness string is parsed by QtypeSignedness.fromTypeString. The remaining arguments
   * pass through unchanged.
   */
  def apply(qtypeSign: String, mls: IndexedSeq[Float], mlAxis: Int, nbits: Int): Xtype = {
    xtype(QtypeSignedness.fromTypeString(qtypeSign), mls, mlAxis, nbits)
  }

}

/*
 * Translates an Xtype quantization description into a Java JQinfo. Signedness becomes a
 * JQInfoType, the multiplier list becomes doubles, and the uni dtype class picks a shape type. Bit
 * width and ml axis pass through unchanged, and an unrecognised dtype raises an exception.
 */
package altair.dnn.common.model.net.dspInfo

import altair.dnn.common.model.QtypeScala
import altair.dnn.convert.memcalc.api.JQinfo
import altair.dnn.convert.memcalc.api.JQinfo.{JQInfoType, JQinfoShapeType}
import uni.model.model.accuracy.{Dfloat, LutPerAxis, LutPerTensor, QtypePerAxis, QtypePerElement, QtypePerTensor}
import uni_extensions.common.{QtypeSignedness, Xtype}

object QtypeToJavaConverter {
  /**
   * Signed is tested before unsigned, and a type that is neither, such as a float, maps to EMPTY.
   */
  private def jQInfoType(qtype: Xtype): JQInfoType = {
    qtype match {
      case t: Xtype if t.isSigned => JQInfoType.SIGNED
      case u: Xtype if u.isUnsigned => JQInfoType.UNSIGNED
      case _ => JQInfoType.EMPTY
    }
  }

  /**
   * Reverse mapping: anything other than SIGNED or UNSIGNED, including EMPTY, becomes QtypeFloat.
   */
  private def toSignedness(qType: JQInfoType): QtypeSignedness = qType match {
    case JQInfoType.SIGNED => QtypeSignedness.QtypeSigned
    case JQInfoType.UNSIGNED => QtypeSignedness.QtypeUnsigned
    case _ => QtypeSignedness.QtypeFloat
  }

   def toJava(qtype : Xtype): JQinfo = {
    val mls =
      // A float type with an empty ml list still gets a one-entry array holding Xtype.MAX_ML, so
      // floats without ml values carry one value.
      if (qtype.isFloat && qtype.ml.size == 0) Array(Xtype.MAX_ML)
      else QtypeScala.scml(qtype).map(_.toDouble).toArray
    val shapeType = qtype.uniDtype match {
      case _ : LutPerTensor | _ : QtypePerTensor => JQinfoShapeType.PER_TENSOR
      case _ : LutPerAxis | _ : QtypePerAxis => JQinfoShapeType.PER_AXIS
      case _ : QtypePerElement => JQinfoShapeType.PER_ELEMENT
      // Dfloat maps to NA only when the Xtype reports float; a Dfloat on a non-float Xtype falls
      // through to the exception below.
      case _ : Dfloat if qtype.isFloat => JQinfoShapeType.NA
      case _ => throw new RuntimeException(s"Unexpected Qinfo type ${qtype.uniDtype}")
    }
    new JQinfo(
      jQInfoType(qtype),
      mls,
      qtype.nbits,
      qtype.mlAxis,
      shapeType)
  }

}

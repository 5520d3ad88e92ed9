// Stand-in for the outside package `uni_extensions.common`: the quantization type of a tensor, a view of a uni Dtype
// (so `new Xtype(d).uniDtype == d` and equality is the Dtype's). Plain rules used here: a float type has no mls and
// keeps no ml axis; `fromSignedness` makes a per-tensor type for at most one ml, a per-element type for several mls
// with a negative axis, and a per-axis type otherwise; the type with no quantization is an 8-bit float.
package uni_extensions.common

import uni.model.model.accuracy._
import uni.model.model.uni.layer.Shape

import java.{lang => jl, util => ju}
import scala.jdk.CollectionConverters._

final class Xtype(val uniDtype: Dtype) extends Serializable {
  val sign: QtypeSignedness = uniDtype match {
    case q: QuantizedDtype => if (q.isSigned) QtypeSignedness.QtypeSigned else QtypeSignedness.QtypeUnsigned
    case _ => QtypeSignedness.QtypeFloat
  }
  val isSigned: Boolean = sign == QtypeSignedness.QtypeSigned
  val isUnsigned: Boolean = sign == QtypeSignedness.QtypeUnsigned
  val isFloat: Boolean = sign == QtypeSignedness.QtypeFloat
  // the Dtype holds boxed floats, which is also what a ju.List[scala.Float] holds
  val ml: ju.List[Float] = uniDtype match {
    case q: QuantizedDtype => q.getMl.asInstanceOf[ju.List[Float]]
    case _ => ju.Collections.emptyList[Float]()
  }
  val mlAxis: Int = uniDtype match {
    case q: QuantizedDtype => q.getMlAxis
    case _ => -1
  }
  val nbits: Int = uniDtype.getNbits

  /** The same kind of type with another ml axis and other mls (a float type has neither, so it stays as it is). */
  def withMl(mlAxis: Int, ml: ju.List[Float]): Xtype = {
    val mls = ml.asInstanceOf[ju.List[jl.Float]]
    new Xtype(uniDtype match {
      case l: LutPerAxis => new LutPerAxis(isSigned, mls, mlAxis, nbits, l.getTable)
      case l: LutPerTensor => new LutPerTensor(isSigned, mls, mlAxis, nbits, l.getTable)
      case _: QtypePerAxis => new QtypePerAxis(isSigned, mls, mlAxis, nbits)
      case _: QtypePerElement => new QtypePerElement(isSigned, mls, mlAxis, nbits)
      case _: QtypePerTensor => new QtypePerTensor(isSigned, mls, mlAxis, nbits)
      case other => other
    })
  }

  /** At most one ml fits any shape; one ml per element fits a shape of that many elements; otherwise the ml axis
   * (negative counts from the end) must exist and be as long as the mls. */
  def matchesShape(shape: Shape): Boolean = {
    val dims = shape.getElements.asScala.map(_.intValue).toIndexedSeq
    if (ml.size <= 1) true
    else if (uniDtype.isInstanceOf[QtypePerElement]) dims.map(_.toLong).product == ml.size
    else {
      val axis = if (mlAxis < 0) mlAxis + dims.size else mlAxis
      axis >= 0 && axis < dims.size && dims(axis) == ml.size
    }
  }

  override def equals(o: Any): Boolean = o match {
    case x: Xtype => uniDtype == x.uniDtype
    case _ => false
  }

  override def hashCode: Int = uniDtype.hashCode

  override def toString: String = s"Xtype($uniDtype)"
}

object Xtype {
  /** The largest ml a type can hold (an ml is a Float). */
  val MAX_ML: Double = Float.MaxValue.toDouble

  val noQtype: Xtype = new Xtype(new Dfloat(8))

  def fromSignedness(sign: QtypeSignedness, ml: ju.List[Float], mlAxis: Int, nbits: Int): Xtype = {
    val mls = ml.asInstanceOf[ju.List[jl.Float]]
    val signed = sign == QtypeSignedness.QtypeSigned
    new Xtype(
      if (sign == QtypeSignedness.QtypeFloat) new Dfloat(nbits)
      else if (ml.size <= 1) new QtypePerTensor(signed, mls, mlAxis, nbits)
      else if (mlAxis < 0) new QtypePerElement(signed, mls, mlAxis, nbits)
      else new QtypePerAxis(signed, mls, mlAxis, nbits))
  }

  def fromSignedBoolean(signed: Boolean, ml: ju.List[Float], mlAxis: Int, nbits: Int): Xtype =
    fromSignedness(if (signed) QtypeSignedness.QtypeSigned else QtypeSignedness.QtypeUnsigned, ml, mlAxis, nbits)

  def perAxis(sign: QtypeSignedness, ml: ju.List[Float], mlAxis: Int, nbits: Int): Xtype =
    if (sign == QtypeSignedness.QtypeFloat) new Xtype(new Dfloat(nbits))
    else new Xtype(new QtypePerAxis(sign == QtypeSignedness.QtypeSigned, ml.asInstanceOf[ju.List[jl.Float]], mlAxis, nbits))

  def UnsignedQtype(ml: ju.List[Float], mlAxis: Int, nbits: Int): Xtype =
    fromSignedness(QtypeSignedness.QtypeUnsigned, ml, mlAxis, nbits)
}

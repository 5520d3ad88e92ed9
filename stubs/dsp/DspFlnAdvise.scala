// Stand-in for the outside DSP advisor's qtype advice. Plain rule instead of the device's: each fln
// input keeps the qtype of its tensor with no action, each listed layer output its own qtype, no errors.
package dsp

import altair.dnn.common.model.net.dspInfo.FlnInfoCalculator
import altair.dnn.convert.memcalc.api.JQinfo
import altair.dnn.convert.memcalc.api.JQinfo.{JQInfoType, JQinfoShapeType}
import uni.model.model.accuracy.{Dfloat, Dtype, QtypePerAxis, QtypePerElement, QtypePerTensor}
import uni_extensions.common.Xtype

import java.util.Optional
import scala.jdk.CollectionConverters._

object DspFlnAdvise {

  def dspQInfos(calc: FlnInfoCalculator): DspQTypeInfo = {
    val desc = calc.buildJFlnDesc
    val inputs = desc.getInputs.asScala.map { in =>
      new kotlin.Pair[Xtype, Optional[QTypeAdvisorAction]](toXtype(in.getQinfo), Optional.empty())
    }
    val outputs = desc.getLayers.asScala.flatMap(_.getOutputs.asScala).map(out => toXtype(out.getQinfo))
    new DspQTypeInfo(inputs.asJava, outputs.asJava, Optional.empty())
  }

  /** The JQinfo back as the uni dtype it was made from; a float (EMPTY or NA) becomes a Dfloat of its bits. */
  private def toXtype(q: JQinfo): Xtype = {
    val ml = q.getMls.toSeq.map(m => java.lang.Float.valueOf(m.toFloat)).asJava
    val signed = q.getType == JQInfoType.SIGNED
    val dtype: Dtype =
      if (q.getType == JQInfoType.EMPTY) new Dfloat(q.getNbits)
      else q.getShapeType match {
        case JQinfoShapeType.PER_TENSOR => new QtypePerTensor(signed, ml, q.getMlAxis, q.getNbits)
        case JQinfoShapeType.PER_AXIS => new QtypePerAxis(signed, ml, q.getMlAxis, q.getNbits)
        case JQinfoShapeType.PER_ELEMENT => new QtypePerElement(signed, ml, q.getMlAxis, q.getNbits)
        case JQinfoShapeType.NA => new Dfloat(q.getNbits)
      }
    new Xtype(dtype)
  }
}

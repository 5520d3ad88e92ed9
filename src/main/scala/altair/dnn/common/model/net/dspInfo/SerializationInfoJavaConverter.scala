/*
 * Converts FeSerializationInfo to and from the Java JSerializationInfo. The outbound path maps
 * each axis entry to a JAxisInfo with its order and padding and wraps the nullable SIMD axis in an
 * Optional. The inbound path delegates to DspFlnAdviseKt.
 */
package altair.dnn.common.model.net.dspInfo

import java.util
import java.util.{Optional, ArrayList => JArrayList}

import altair.dnn.convert.memcalc.api.{JAxisInfo, JSerializationInfo}
import dsp.DspFlnAdviseKt
import uni_extensions.common.FeSerializationInfo

import scala.jdk.CollectionConverters._

private object SerializationInfoJavaConverter {

  def listToJava(serInfos: IndexedSeq[FeSerializationInfo]): JArrayList[JSerializationInfo] = {
    val jSerializationInfoList : JArrayList[JSerializationInfo] = new util.ArrayList[JSerializationInfo]()
    serInfos.foreach(si => jSerializationInfoList.add(SerializationInfoJavaConverter.toJava(si)))
    jSerializationInfoList
  }

  def toJava(si: FeSerializationInfo): JSerializationInfo = {
    // Axis entries keep their source order, because the Java list is built by mapping the source
    // list in sequence.
    val jAxisInfo: util.List[JAxisInfo] = si.axisInfo.asScala.map(ai => new JAxisInfo(ai.order, ai.prePad, ai.postPad)).asJava
    val jSimdAxisOpt: Optional[java.lang.Integer] = si.simdAxis  match {
      // A null simdAxis means there is no SIMD axis. It becomes Optional.empty, because
      // Optional.of rejects null.
      case null => Optional.empty[java.lang.Integer]
      case intAxis: java.lang.Integer => Optional.of(intAxis)
    }
    new JSerializationInfo(jSimdAxisOpt, jAxisInfo)
  }

  def toScala(jSerInfo : JSerializationInfo) : FeSerializationInfo = {
    DspFlnAdviseKt.toFeSerializationInfo(jSerInfo)
  }

}

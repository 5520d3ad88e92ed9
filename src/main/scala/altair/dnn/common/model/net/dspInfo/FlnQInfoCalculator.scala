/*
 * Builds one Fln's DspQTypeInfo by passing itself to DspFlnAdvise.dspQInfos; its
 * serialization-info function always returns empty info.
 */
package altair.dnn.common.model.net.dspInfo

import altair.dnn.common.model.net.{Fln, FlnNet}
import dsp.*
import uni_extensions.common.FeSerializationInfo

case class FlnQInfoCalculator(_fln: Fln, flnNet: FlnNet) extends FlnInfoCalculator(_fln, flnNet, _ => FeSerializationInfo.empty):
  def dspQInfos: DspQTypeInfo = DspFlnAdvise.dspQInfos(this)

/*
 * Holds one fln's result: the description sent to DspAdvisor, output memory infos by tensor id,
 * and the advisor's raw answer.
 */
package altair.dnn.common.model.net.dspInfo

import altair.dnn.convert.memcalc.api.{JFlnDesc, JInOutTensorInfos}
import dsp.DspTensorMemInfo
import execution_model.TensorId

import scala.collection.Map

case class SingleFlnMemInfo(jFlnDesc: JFlnDesc,
                              memByTensor: Map[TensorId, DspTensorMemInfo],
                              inOutTensorInfo: JInOutTensorInfos
                             )

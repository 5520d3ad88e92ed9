/*
 * Bundles the per-tensor DSP memory infos, their diagnostics and the per-Fln in/out tensor infos
 * that include dev-null entries.
 */
package altair.dnn.common.model.net

import altair.dnn.convert.memcalc.api.JInOutTensorInfos
import dsp.{DspInfoDiagnostics, DspTensorMemInfo}
import execution_model.TensorId

case class FlnDspData(dspInfos: collection.Map[TensorId, DspTensorMemInfo],
                      dspInfoDiagnostics: DspInfoDiagnostics,
                      flnMemoryDataWithDN: collection.Map[String, JInOutTensorInfos])

/*
 * Bundles per-input types with optional advisor actions, output types, and optional error
 * messages.
 */
package altair.dnn.common.model.net.dspInfo

import dsp.QTypeAdvisorAction
import uni_extensions.common.Xtype

case class DspQInfo(inputQInfos: List[(Xtype, Option[QTypeAdvisorAction])],
                    outputQInfos: List[Xtype],
                    errorMsgs: Option[List[String]])

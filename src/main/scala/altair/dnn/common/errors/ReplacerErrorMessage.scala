/*
 * Error messages under ExitCodes.ReplacerError, either bare or carrying caller detail.
 */
package altair.dnn.common.errors

import message.ErrorMessage
import uni_extensions.common.ExitCodes

/**
 * For example, detail "x" gives the text "Replacer Error: x".
 */
class ReplacerErrorMessage(additionalMsg: String) extends ErrorMessage(ExitCodes.ReplacerError, "Replacer Error: " + additionalMsg)

case object ReplacerErrorMessage extends ErrorMessage(ExitCodes.ReplacerError, "Replacer Error")

/*
 * Error messages under ErrorCode.GeneralError: either the bare ConvFe text, or that text with
 * caller detail after a colon.
 */
package altair.dnn.common.errors

import message.ErrorMessage
import sdsplogger.ErrorCode

class GeneralErrorMessage(additional: String) extends ErrorMessage(ErrorCode.GeneralError, "ConvFe Error: " + additional)

case object GeneralErrorMessage extends ErrorMessage(ErrorCode.GeneralError, "ConvFe Error")

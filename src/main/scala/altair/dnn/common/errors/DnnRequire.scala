/*
 * Checks preconditions by throwing DnnMessageException, whose text and numeric code come from the
 * wrapped ErrorMessage. A plain string is wrapped as a conversion error first. DnnRequireException
 * instead takes its text and code directly.
 */
package altair.dnn.common.errors

import sdsplogger.ErrorCode
import uni_extensions.logging.LoggingKt.Logger
import message.ErrorMessage

object DnnRequire {
  def apply(condition: Boolean, errorMessage: String): Unit = {
    apply(condition, new ConversionErrorMessage(errorMessage))
  }

  def apply(condition: Boolean,
            errorMessage: ErrorMessage): Unit = {
    if(!condition) throw DnnMessageException(errorMessage)
  }
}

class DnnException(val msg: String, val dnnErrorCode: Int) extends RuntimeException(msg)

case class DnnMessageException(errorMessage: ErrorMessage) extends DnnException(
  errorMessage.format(),
                 errorMessage.getErrorCode.getReturnValue)
{
  def errorCode: ErrorCode = errorMessage.getErrorCode
}

case class DnnRequireException(override val msg: String,
                               override val dnnErrorCode: Int,
                               additionalDebugMessage: String) extends
  DnnException(msg, dnnErrorCode) {

  // This runs in the constructor, so the debug detail is logged whenever the exception is created,
  // even if it is never thrown.
  Logger.debug(additionalDebugMessage)
  override def getMessage(): String = msg
}

/*
 * Logs a failed tool action. It picks an error code from the exception's type, builds the text
 * from the trace settings plus the exception's message, logs that as an error, and then logs the
 * stack trace at debug level.
 */
package altair.dnn.common.errors

import sdsplogger.ErrorCode
import uni_extensions.logging.LogUtils
import uni_extensions.logging.LoggingKt.Logger
import message._

case class TraceCfg(path: String,
                    netName: String,
                    toolName: String,
                    action: String) {
  def msg(errorCode: Int): String = {
    s"$toolName error ($errorCode) on '$netName' $action failed, '$path'"
  }
}

object DnnErrorHandler {
  def apply(e: Exception, cfg: TraceCfg): Unit = {
    // Message exceptions keep their own code. Other DnnExceptions and unknown exceptions get the
    // FEGE tag, and unknown ones use -1.
    val errorCode = e match {
      case ex: DnnMessageException => ex.errorMessage.getErrorCode
      case ex: DnnException        => ErrorCode.of(ex.dnnErrorCode, "FEGE")
      case _                       => ErrorCode.of(-1              , "FEGE")
    }
    // A null or empty message adds nothing. For example, tool "conv", code 5, net "n", action
    // "load", path "p" and message "bad shape" give: conv error (5) on 'n' load failed, 'p': bad
    // shape.
    val msg = cfg.msg(errorCode.getReturnValue) + {if (e.getMessage == null || e.getMessage.isEmpty) "" else ": " + e.getMessage}
    Logger.error(new ErrorMessage(errorCode, msg))
    Logger.debug(LogUtils.stackTrace(e))
  }
}

/*
 * Wraps text as an error message with the logger exit code and the "Logger Error: " prefix.
 */
package altair.dnn.common.errors

import uni_extensions.common.ExitCodes
import message.ErrorMessage

@scala.annotation.unused
class LoggerErrorMessage(
  @scala.annotation.unused additionalMsg: String
) extends ErrorMessage(ExitCodes.LoggerError, "Logger Error: " + additionalMsg)

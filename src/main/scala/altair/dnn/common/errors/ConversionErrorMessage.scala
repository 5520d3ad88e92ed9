/*
 * Wraps text as an error message with the conversion exit code and prefix.
 */
package altair.dnn.common.errors

import uni_extensions.common.ExitCodes
import message.ErrorMessage

class ConversionErrorMessage(
  additionalMsg: String
) extends ErrorMessage(ExitCodes.ConversionError, s"Conversion Error: $additionalMsg")

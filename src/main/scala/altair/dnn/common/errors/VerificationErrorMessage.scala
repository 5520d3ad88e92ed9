/*
 * Wraps text as an error message with the verification exit code and prefix.
 */
package altair.dnn.common.errors

import uni_extensions.common.ExitCodes
import message.ErrorMessage

class VerificationErrorMessage(
  additionalMsg: String
)
  extends ErrorMessage(
    ExitCodes.VerificationError, s"Verification Error: $additionalMsg",
  )

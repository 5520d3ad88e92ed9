/*
 * Wraps text as an error message with the test exit code and prefix.
 */
package altair.dnn.common.errors

import uni_extensions.common.ExitCodes
import message.ErrorMessage

class TestErrorMessage(
  additionalMsg: String
)
  extends ErrorMessage(
    ExitCodes.TestError, s"Test Error: $additionalMsg",
  )

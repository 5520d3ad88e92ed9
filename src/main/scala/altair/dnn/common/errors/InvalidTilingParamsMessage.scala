/*
 * Wraps text as a tiling-error message prefixed with "Invalid tile params: ".
 */
package altair.dnn.common.errors

import uni_extensions.common.ExitCodes
import message.ErrorMessage

class InvalidTilingParamsMessage(
  msg: String
)
  extends ErrorMessage(
    ExitCodes.TilingError,
    s"Invalid tile params: $msg"
  )

/*
 * Fixed message pairing ExitCodes.InsufficientMemory with a short not-enough-memory text.
 */
package altair.dnn.common.errors

import message.ErrorMessage
import uni_extensions.common.ExitCodes

@scala.annotation.unused
case object InsufficientMemoryMessage extends ErrorMessage(ExitCodes.InsufficientMemory, "Not enough memory")

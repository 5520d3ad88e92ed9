/*
 * Error message comparing available and required memory, with the insufficient-memory exit code.
 * Available is formatted in human units; required uses the formatter's default.
 */
package altair.dnn.common.errors

import k_common.{MemoryFormatter, MemoryUnits}
import uni_extensions.common. ExitCodes
import message.ErrorMessage

class InsufficientAllocationMemoryMessage( available: Int, required: Int) extends ErrorMessage(
  ExitCodes.InsufficientMemoryAllocation,
  "Not enough memory, available: " +
    MemoryFormatter.get(MemoryUnits.Human, available) +
    " , required: " +
    MemoryFormatter.get(required)
)

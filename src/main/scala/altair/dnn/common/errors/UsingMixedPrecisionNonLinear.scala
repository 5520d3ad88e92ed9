/*
 * Debug message tagged "MPNL" reporting mixed precision non-linear via look-up table.
 */
package altair.dnn.common.errors

import message.DebugMessage

@scala.annotation.unused
case object UsingMixedPrecisionNonLinear extends DebugMessage("MPNL", "Using mixed precision non linear (look-up table)")

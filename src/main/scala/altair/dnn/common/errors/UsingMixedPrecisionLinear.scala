/*
 * Debug message tagged "MPL" stating that mixed precision linear is used.
 */
package altair.dnn.common.errors

import message.DebugMessage

case object UsingMixedPrecisionLinear extends DebugMessage("MPL", "Using mixed precision linear")

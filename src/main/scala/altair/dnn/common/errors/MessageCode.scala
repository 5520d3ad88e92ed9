/*
 * String tags for the conversion-started, conversion-finished and tile-replacer log messages.
 */
package altair.dnn.common.errors

object MessageCode {
  val CONVERSION_STARTED = "FEST"
  val CONVERSION_FINISHED = "FESC"
  val TILE_REPLACER = "FETR"
}

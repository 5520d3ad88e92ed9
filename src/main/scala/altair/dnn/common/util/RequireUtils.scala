package altair.dnn.common.util

import altair.dnn.common.errors.{ConversionErrorMessage, DnnRequire}

object RequireUtils {
  /**
   * Fails with a conversion error naming the part when the two values differ.
   */
  def requireIntsEqual(fid: String, actual: Int, expected: Int, msg: String): Unit =
    DnnRequire(actual == expected, new ConversionErrorMessage(s"$fid: $msg"))
}

package altair.dnn.common.util

import java.io.File
import java.nio.charset.StandardCharsets
import java.nio.file.Files

object FileUtils {
  /**
   * Writes the text as UTF-8, replacing the file if it exists.
   */
  def writeFile(file: File, text: String): Unit =
    Files.writeString(file.toPath, text, StandardCharsets.UTF_8)
}

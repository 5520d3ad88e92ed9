package altair.dnn.common.util

object VersionManager {
  /**
   * The converter version that saved models record in their properties.
   */
  def converterVersion(): String = "1.0"
}

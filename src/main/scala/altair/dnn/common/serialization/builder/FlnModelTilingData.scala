/*
 * Wraps tiling data for several networks and serializes it to JSON with Gson.
 */
package altair.dnn.common.serialization.builder

import com.google.gson.Gson

case class FlnModelTilingData(networksTilingData: Array[NetworkTilingData]) {
  def toJson(): String = {
    val gson = new Gson();
    gson.toJson(this)
  }
}

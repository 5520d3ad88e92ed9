/*
 * Gson deserializer that turns one JSON object into a TensorInfoJson. It reads name and file as
 * strings and shape as an int array.
 */
package altair.dnn.common.loader

import com.google.gson.{JsonDeserializationContext, JsonDeserializer, JsonElement}

import java.lang.reflect.Type
import scala.jdk.CollectionConverters._

/**
 * Reads one entry of map.json: {"name": ..., "shape": [...], "file": ...}.
 */
class TensorInfoJsonTypeAdapter extends JsonDeserializer[TensorInfoJson] {
  override def deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): TensorInfoJson = {
    val entry = json.getAsJsonObject
    // Each shape element must be a JSON number; asScala lets the Gson array be mapped like a Scala
    // collection.
    val shape = entry.getAsJsonArray("shape").asScala.map(_.getAsInt).toArray
    new TensorInfoJson(entry.get("name").getAsString, shape, entry.get("file").getAsString)
  }
}

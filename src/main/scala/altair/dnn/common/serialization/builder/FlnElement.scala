/*
 * Immutable record describing one scheduled fused node: its input sources, output tensor shapes
 * and sizes, tiling flag and contained layers.
 */
package altair.dnn.common.serialization.builder

case class FlnElement(
    id: String,
    inputs: Array[String],
    outputShapes: Array[Array[Int]],
    outputDynamicSizes: Array[Int],
    outputStaticSizes: Array[Int],
    isTileable: Boolean,
    insideLayerIds: Array[String],
    isConst: Boolean,
    kind: String
)

/*
 * Serialized tiling data of one network: its ordered schedule, memory figures and axis layout.
 */
package altair.dnn.common.serialization.builder

case class NetworkTilingData(
    name: String,
    ordinal: Short,
    schedule: Array[FlnElement],
    dynamicMemorySize: Int,
    dynamicMemoryUsed: Int,
    netConvention: String
)

// Stand-in for the outside conversion package: the per-network settings of a conversion task.
package conversion

case class TaskConvertNetConfig(netName: String)

case class DnnParamsNetConfig(ordinal: Short, networkName: String, networkType: String, inputPersistency: Boolean)

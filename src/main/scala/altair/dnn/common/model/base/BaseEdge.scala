/*
 * Joins two ports by id; index 0 yields the bare id, so ("conv", 2) gives "conv:2".
 */
package altair.dnn.common.model.base

case class BaseEdge(sourceId: String, sourceIndex: Int, targetId: String, targetIndex: Int) {
  val source: String = if (sourceIndex == 0) sourceId else s"$sourceId:$sourceIndex"
  val target: String = if (targetIndex == 0) targetId else s"$targetId:$targetIndex"
}

/*
 * Lets a type expose a string id as an abstract member.
 */
package altair.dnn.common.model.base

trait Identifiable {
  val id: String
}

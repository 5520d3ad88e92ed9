/*
 * Singleton ShapeScala whose elems is always the empty IndexedSeq.
 */
package altair.dnn.common.tensor

case object NoShape extends ShapeScala {
  override val elems: IndexedSeq[Int] = IndexedSeq.empty
}

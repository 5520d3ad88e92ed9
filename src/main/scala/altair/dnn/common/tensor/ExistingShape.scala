/*
 * Holds a given Int sequence as the elems of a ShapeScala, compared by value.
 */
package altair.dnn.common.tensor

case class ExistingShape(elems: IndexedSeq[Int]) extends ShapeScala

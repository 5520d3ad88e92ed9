/*
 * Reshapes the wrapped holder's tensor to newShape on every access, without caching.
 */
package altair.dnn.common.loader

import altair.dnn.common.tensor.{ShapeScala, Tensor}

case class TensorReshaper(h: TensorHolder, newShape: ShapeScala) extends TensorHolder {
  override def tensor: Tensor = h.tensor.reshape(newShape)
}

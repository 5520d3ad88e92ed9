/*
 * Filled later by assigning t; reading tensor before that assignment throws RuntimeException.
 */
package altair.dnn.common.loader

import altair.dnn.common.tensor.Tensor

case class MutableTensor() extends TensorHolder {
  var t: Option[Tensor] = None
  override def tensor: Tensor = t.getOrElse(throw new RuntimeException("uninitialized MutableTensor"))
}

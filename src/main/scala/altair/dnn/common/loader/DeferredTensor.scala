/*
 * Holds a function producing the tensor, re-invoked on every access.
 */
package altair.dnn.common.loader

import altair.dnn.common.tensor.Tensor

case class DeferredTensor(getter: () => Tensor) extends TensorHolder {
  override def tensor: Tensor = getter()
}

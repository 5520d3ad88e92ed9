/*
 * Applies a transform to another holder's tensor, recomputed on each access.
 */
package altair.dnn.common.loader

import altair.dnn.common.tensor.Tensor

case class DeferredTensorAdapter(h: TensorHolder, adapter: Tensor => Tensor) extends TensorHolder {
  override def tensor: Tensor = adapter(h.tensor)
}

/*
 * Quantizes the wrapped holder's tensor to qtype once, on first access, then caches it.
 */
package altair.dnn.common.loader

import altair.dnn.common.tensor.Tensor
import uni_extensions.common.Xtype

case class QuantizedTensor(old: TensorHolder, override val qtype: Xtype) extends TensorHolder {
  override lazy val tensor: Tensor = old.tensor.quantize(qtype)
}

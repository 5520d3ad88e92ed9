/*
 * Reports the reshaper's new shape and the given qtype eagerly, so reading neither requires
 * building the tensor.
 */
package altair.dnn.common.loader

import altair.dnn.common.tensor.{ShapeScala, Tensor}
import uni_extensions.common.Xtype

case class DeferredTensorReshaper(a: TensorReshaper, override val qtype: Xtype)
    extends TensorHolder {
  override val shape: ShapeScala = a.newShape
  override def tensor: Tensor = a.tensor
}

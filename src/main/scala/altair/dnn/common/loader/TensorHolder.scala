/*
 * Supplies a tensor; the default shape and qtype query it, possibly triggering its construction.
 */
package altair.dnn.common.loader

import altair.dnn.common.tensor.{ShapeScala, Tensor}
import uni_extensions.common.Xtype

trait TensorHolder {
  def tensor: Tensor
  def shape: ShapeScala = tensor.shape
  def qtype: Xtype = tensor.qtype
}

/*
 * Transposes the wrapped tensor by newDimsOrder on access; shape and qtype come from stored old
 * metadata, so reading them avoids building it.
 */
package altair.dnn.common.loader

import altair.dnn.common.tensor.{ShapeScala, Tensor}
import uni_extensions.common.Xtype

case class TensorTransposer(
    h: TensorHolder,
    private val oldShape: ShapeScala,
    private val oldQtype: Xtype,
    private val newDimsOrder: IndexedSeq[Int]
) extends TensorHolder {
  override def tensor: Tensor = h.tensor.shiftDims(newDimsOrder)
  override def shape: ShapeScala = ShapeScala(newDimsOrder.map(oldShape.apply))
  /**
   * Order (2,0,1) with old mlAxis 0 moves the ml axis to index 1.
   */
  override def qtype: Xtype = oldQtype.withMl(newDimsOrder.indexOf(oldQtype.mlAxis), oldQtype.ml)
}

package altair.dnn.common.model.layers

import altair.dnn.common.tensor.{ShapeScala, TensorDesc}
import execution_model.TensorId
import uni_extensions.common.Xtype

/**
  * A layer's input or output port: its position on the layer and the tensor it carries.
  */
trait LayerIoPart extends LayerPart {
  val index: Int
  val tensorDesc: TensorDesc

  def shape: ShapeScala = tensorDesc.shape

  def qtype: Xtype = tensorDesc.qtype

  /**
   * The port's own tensor id: its layer (the fln, for an fln's port) and its index there.
   */
  def tid: TensorId = new TensorId(layer.id, index)
}

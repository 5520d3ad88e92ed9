package altair.dnn.common.tensor

import altair.dnn.common.model.math.ShapesMath.ShapesOps
import altair.dnn.common.serialization.unimodel.UniModelSupport
import uni.model.model.uni.layer.{TensorDesc => UniTensorDesc}
import uni_extensions.common.Xtype

final case class TensorDesc(shape: ShapeScala, _qtype: Xtype = Xtype.noQtype) {

  // A negative mlAxis of the given qtype is resolved relative to the shape's rank;
  // the resulting qtype is validated against the shape below.
  val qtype = {
    // Example: mlAxis -1 on a rank-4 shape resolves to 3.
    if (_qtype.mlAxis >= 0)
        _qtype
    else
      _qtype.withMl(_qtype.mlAxis + shape.rank, _qtype.ml)
  }

  // This runs on every construction, including withQtype and both companion applies. A mismatched
  // qtype therefore throws IllegalArgumentException and no instance is created.
  require(
    qtype.matchesShape(UniModelSupport.shapeToUni(shape)),
    s"qtype ml doesn't match shape: " +
    s"quantization type=${qtype.uniDtype.getClass.getSimpleName}, mlSize=${qtype.ml.size}, mlAxis=${qtype.mlAxis}; shape=$shape"
  )

  /**
    * Creates a new TensorDesc instance with the same shape and the given qtype
    *
    * @param qtype Quantization type to override
    * @return New TensorDesc instance
    */
  def withQtype(qtype: Xtype): TensorDesc = new TensorDesc(shape, qtype)

  /**
    * Create a UniModel TensorDesc
    *
    * @return uni.model.model.uni.layer.TensorDesc
    */
  def toUni(): uni.model.model.uni.layer.TensorDesc =
    new uni.model.model.uni.layer.TensorDesc(shape.asShape, qtype.uniDtype)
}

/**
  * Companion object for Tensor Descriptor
  */
case object TensorDesc {

  /**
    * Create a TensorDesc from a Tensor
    *
    * @param tensor Input tensor
    * @return TensorDesc of the tensor
    */
  def apply(tensor: Tensor): TensorDesc =
    new TensorDesc(tensor.shape, tensor.qtype)

  def apply(tensor: UniTensorDesc): TensorDesc =
    // The raw uni qtype is wrapped as given. A negative mlAxis in it is resolved by the primary
    // constructor.
    new TensorDesc(tensor.getShape.asScalaShape, new Xtype(tensor.getQtype))
}

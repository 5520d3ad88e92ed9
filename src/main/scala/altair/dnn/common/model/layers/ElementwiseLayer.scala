package altair.dnn.common.model.layers

/**
  * Layers of this type contain only one input that has the same shape as the output
  */
trait ElementwiseLayer {
}

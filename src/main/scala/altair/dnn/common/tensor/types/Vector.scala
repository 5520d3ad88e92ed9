package altair.dnn.common.tensor.types

/**
  * A 1-D run of tensor values, e.g. one fibre of a Tensor (see Tensor.sliceVectorsByDim).
  */
type Vector = Array[Float]

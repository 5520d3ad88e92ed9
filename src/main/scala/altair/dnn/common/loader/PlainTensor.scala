/*
 * Holds an already-built tensor; shape and qtype are read from it directly.
 */
package altair.dnn.common.loader

import altair.dnn.common.tensor.Tensor

case class PlainTensor(tensor: Tensor) extends TensorHolder {}

/*
 * Computes the output shape of a layer that drops size-1 dimensions from its one input, named "a".
 * The same size-1 rule is checked in two places: calcOutTensorDescs stops through layerRequire,
 * while verifyShapes returns the problem as a message. The two clone methods rebuild the layer
 * with either the same axes or new ones.
 */
package altair.dnn.common.model.layers

import altair.dnn.common.model.math.ShapesMath
import altair.dnn.common.tensor.{ShapeScala, TensorDesc, TensorOutInfo}

class Squeeze(id: String,
              val axes: List[Int],
              inTensorDescs: IndexedSeq[TensorDesc] = IndexedSeq(),
              outTensorInfo: IndexedSeq[TensorOutInfo] = IndexedSeq(),
              override val breadcrumbsOpt: Option[Breadcrumbs] = None)
  extends Layer(id, inTensorDescs, outTensorInfo, breadcrumbsOpt)
    with AxesLayer {
  /**
   * Builds a fresh Squeeze from every argument passed in, so the new axes replace the current
   * ones.
   */
  override def cloneWithAxes(newAxes: List[Int],
                             newInTensorDescs: IndexedSeq[TensorDesc],
                             newOutTensorInfo: IndexedSeq[TensorOutInfo],
                             newId: String,
                             newBreadcrumbsOpt: Option[Breadcrumbs]): Layer with AxesLayer =
    new Squeeze(newId, newAxes, newInTensorDescs, newOutTensorInfo, newBreadcrumbsOpt)

  override val inputNames: List[String] = List("a")
  override val outputNames: List[String] = List("")

  /**
   * Yields exactly one descriptor. An axis whose size is not 1 makes layerRequire stop here.
   */
  override protected def calcOutTensorDescs(): IndexedSeq[TensorDesc] = {
    // With no axes given, the squeeze is delegated to ShapesMath.squeeze on the whole shape.
    val outShape = if (dims.isEmpty) {
        ShapeScala(ShapesMath.squeeze(inputShape))
      } else {
        // Only size-1 axes may be removed, e.g. shape (1,3,1) with axis 0 gives (3,1).
        layerRequire(dims.forall(ax => inputShape(ax) == 1), s"squeeze received axis where size is != 1. axes = $axes , shape = $inputShape")
        ShapeScala(inputShape.removeDims(dims))

      }
    IndexedSeq(TensorDesc(outShape))
  }

  /**
   * Returns None when the shape is valid and Some(message) when it is not. An empty dims always
   * passes the size check.
   */
  override def verifyShapes(): Option[String] = {
      // The range check runs first so inputShape(ax) below is never indexed out of range.
      val validDims = verifyAxesInShapeRange(inputShape)
      if (validDims.nonEmpty) validDims
      else if (dims.isEmpty || dims.forall(ax => inputShape(ax) == 1)) None
      else Some(s"squeeze received axis where size is != 1. axes = $axes, shape = $inputShape")
  }

  /**
   * Keeps this layer's axes. The breadcrumbs argument has no default, so callers must always pass
   * it.
   */
  override def clone(newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
                     newOutTensorInfo: IndexedSeq[TensorOutInfo] = outTensorInfo,
                     newId: String = id,
                     newBreadcrumbsOpt: Option[Breadcrumbs]): Squeeze = new Squeeze(newId, axes, newInTensorDescs, newOutTensorInfo, newBreadcrumbsOpt)
}

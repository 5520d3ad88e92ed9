/*
 * Resolves a layer's list of axes, where negative values count from the end of the input rank.
 * Also checks that every resolved dim fits within a given shape.
 */
package altair.dnn.common.model.layers

import altair.dnn.common.tensor.{ShapeScala, TensorDesc, TensorOutInfo}
import altair.dnn.common.model.layers.AxesLayer.getDims

object AxesLayer {
  def getDims(axes: List[Int], rank: Int) = {

    // For rank 4, the axes List(-1, 1) resolve to List(3, 1), and a value below -rank stays
    // negative.
    axes.map(axis => if (axis < 0) rank + axis else axis)
  }
}

trait AxesLayer {
  self: Layer =>
  val axes: List[Int]
  lazy val rank = inputShape.size
  lazy val dims = getDims(axes, rank)

  def cloneWithAxes(newAxes: List[Int],
                    newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
                    newOutTensorInfo: IndexedSeq[TensorOutInfo] = outTensorInfo,
                    newId: String = id,
                    newBreadcrumbsOpt: Option[Breadcrumbs] = breadcrumbsOpt): Layer with AxesLayer

  /**
   * The dims come from the input's rank, but they are checked against the rank of the shape passed
   * in, and any dim outside [0, rank) gives an error message.
   */
  def verifyAxesInShapeRange(shape: ShapeScala): Option[String] = {
    val rank = shape.rank
    val validDims = dims.forall{dim =>
      dim < rank && dim >= 0
    }

    if (validDims) None
    else
      Some(
        s"in layer $kind:$id contains illegal dim: $dims, while shape is $shape")
  }

}

/*
 * Resolves a single layer axis into a dim, treating negative values as counted from the end. The
 * same dim is reused when checking a shape's range.
 */
package altair.dnn.common.model.layers

import altair.dnn.common.tensor.{ShapeScala, TensorDesc, TensorOutInfo}
import altair.dnn.common.model.layers.AxisLayer.getDim

object AxisLayer {

  def getDim(axis: Int, rank: Int) = {
    // For rank 4, axis -1 gives 3 and axis 2 stays 2.
    if (axis < 0) rank + axis else axis
  }
}

trait AxisLayer {
  self: Layer =>

  def cloneWithAxis(newAxis: Int,
                    newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
                    newOutTensorInfo: IndexedSeq[TensorOutInfo] = outTensorInfo,
                    newId: String = id,
                    newBreadcrumbsOpt: Option[Breadcrumbs] = breadcrumbsOpt): Layer with AxisLayer
  val axis: Int

  lazy val rank = inputShape.size
  lazy val dim = getDim(axis, rank)

  def verifyAxisInShapeRange(shape: ShapeScala): Option[String] = {
    val rank = shape.rank
    if (dim < rank && dim >= 0) None
    else
      Some(
        s"in layer $kind:$id illegal axis: $axis, while shape is $shape")
  }

}

trait AxisLayerWithDirectionalAxis extends AxisLayer {
  self: Layer =>

  // A negative axis counts from one past the last dimension
  override lazy val dim = {
    // For rank 4, axis -1 gives 4 rather than 3, so verifyAxisInShapeRange passes only for a shape
    // of rank 5 or more.
    if (axis < 0) rank + axis + 1 else axis
  }

}

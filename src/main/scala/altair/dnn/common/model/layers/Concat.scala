/*
 * Defines a layer that joins its inputs along one axis. The output shape is the first input's
 * shape with the axis entry replaced by the sum of every input's entry there. verifyShapes checks
 * that the axis and all other dimensions agree across inputs, and the clone methods rebuild the
 * layer with new tensor info or a new axis.
 */
package altair.dnn.common.model.layers

import altair.dnn.common.tensor._

/**
  * Concatenates its inputs along one axis.
  *
  * @param id              A unique identifier for this Layer.
  * @param axis            Axis to concatenate along.
  * @param inTensorDescs All the input tensor descriptions
  * @param outTensorInfo All the hardcoded output tensor info
  * @param breadcrumbsOpt  An optional slot to put breadcrumb metadata
  */
class Concat(id: String,
             val axis: Int,
             inTensorDescs: IndexedSeq[TensorDesc] = IndexedSeq(),
             outTensorInfo: IndexedSeq[TensorOutInfo] = IndexedSeq(),
             override val breadcrumbsOpt: Option[Breadcrumbs] = None)
    extends Layer(id, inTensorDescs, outTensorInfo)
    with AxisLayer {
  /**
   * Needs at least one input shape and one outTensorInfo entry, since both are read with head.
   */
  override def calcOutTensorDescs(): IndexedSeq[TensorDesc] = {
    // TODO currently not ensuring all input shapes have the same dim
    val effectiveDim = if (dim >= 0 && dim < inputShape.size) {
      dim
    } else {
      0
    }
    val headInShape: ShapeScala = inShapes.head
    val (before, after) = (headInShape.take(effectiveDim), headInShape.drop(effectiveDim + 1))
    // Example: inputs (1,3,4) and (1,5,4) with dim 1 give before (1), summed size 8 and after (4),
    // so the output is (1,8,4); only the first input supplies the other dimensions.
    val outShape = before ++ Tensor.valtoIndexedSeq(inShapes.map(_(effectiveDim)).sum) ++ after
    val outQType = outTensorInfo.head.qtype
    IndexedSeq(TensorDesc(ShapeScala(outShape), outQType))
  }

  /**
   * One name per input, "i0", "i1", and so on, in input order.
   */
  override val inputNames: List[String] = inShapes.indices.map("i" + _).toList
  override val outputNames: List[String] = List("")
  override val debugVisData: String      = s"axis($axis)"

  override def verifyShapes(): Option[String] = {
    def shapeToString(s: IndexedSeq[Int]) = s.mkString("(", ",", ")")
    // The layerRequire checks on axis range and rank run before the softer Option-returning checks
    // below.
    layerRequire(
      dim >= 0 && dim < inputShape.size,
      s"$id: axis $axis is out of range from first input shape: $inputShape"
    )
    // Since tail skips input 0, i + 1 is the input's real position in the messages.
    for ((input, i) <- inputs.tail.zipWithIndex) {
      layerRequire(input.shape.size == inputShape.size,
                   s"$id.input${i + 1} shape mismatch, ${input.shape} while other shapes are of the form $inputShape")
    }
    // Any axis error from verifyAxisInShapeRange is returned at once, and the per-dimension
    // comparison is skipped.
    val axisVer = verifyAxisInShapeRange(inputShape)
    if (axisVer.isDefined) {
      axisVer
    } else {
      val headInShape               = inputShape
      val (before, after)           = (headInShape.take(dim), headInShape.drop(dim + 1))
      val verifiedInputShapes: Boolean = inShapes.tail.forall { shape =>
        // Each shape must match the first with only the axis entry allowed to differ: (1,3,4)
        // against (1,5,4) passes on axis 1, but (2,5,4) fails.
        shape.take(dim) == before && shape.drop(dim + 1) == after
      }
      // Lists every input shape, as "in0:(1,3,4), in1:(2,5,4)", so the message shows which input
      // differs.
      val inShapesFormatted = inShapes.map(shapeToString).zipWithIndex map { case (s, i) => "in" + i + ":" + s } mkString (", ")
      if (verifiedInputShapes) {
        None
      } else {
        Option(s"in $kind layer '$id' input shapes mismatch found: $inShapesFormatted; look at axis $axis compared to other inputs")
      }
    }
  }
  override def clone(newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
                     newOutTensorInfo: IndexedSeq[TensorOutInfo] = outTensorInfo,
                     newId: String = id,
                     newBreadcrumbsOpt: Option[Breadcrumbs]): Concat =
    // The clone keeps this layer's axis.
    new Concat(newId, axis, newInTensorDescs, newOutTensorInfo, newBreadcrumbsOpt)

  override def cloneWithAxis(newAxis: Int,
                             newInTensorDescs: IndexedSeq[TensorDesc],
                             newOutTensorInfo: IndexedSeq[TensorOutInfo],
                             newId: String,
                             newBreadcrumbsOpt: Option[Breadcrumbs]): Concat =
    // Same as clone, but with the axis replaced by newAxis.
    new Concat(newId, newAxis, newInTensorDescs, newOutTensorInfo, newBreadcrumbsOpt)
}

/*
 * Describes a layer with three inputs (data, a 2-D filter and a bias) that derives its output
 * shape and checks its input shapes. The companion object fixes the filter axis order: axis 0
 * holds input channels and axis 1 output channels, and the transposed layout swaps them. The
 * output shape is the input shape with its channel axis replaced by the bias length, keeping any
 * leading batch axis. clone carries the transpose flag over, while withWeightTranspose changes
 * only that flag.
 */
package altair.dnn.common.model.layers

import altair.dnn.common.model.layers.MatMulBias.{filterInCh, filterOutCh}
import altair.dnn.common.tensor.{ShapeScala, TensorDesc, TensorOutInfo}
import uni.model.model.uni.layer.{Layout, Semantic}
import uni_extensions.common.FeSemantic
import uni_extensions.common.FeSemantic.Semantics

object MatMulBias {
  /**
   * Filter axis indices in the expected layout: axis 0 must match the input's last dimension and
   * axis 1 the bias length, as verifyShapes checks.
   */
  val filterInCh: Int = 0
  val filterOutCh: Int = 1

  val expectedFilterLayout: Layout = new Layout(Array(Semantic.CI, Semantic.CO))
  val trFilterLayout: Layout  = new Layout(Array(Semantic.CO, Semantic.CI))

  /**
   * True only for the exact (CO, CI) order. Any other two-element layout, including (CI, CO),
   * gives false, and a layout of any other length fails the require.
   */
  def isTransposeW(layout: Layout): Boolean = {
    require(layout.getSemantics.size == 2, s"expeted fully connected filter semantics to be of length 2, instead got: $layout")
    layout == trFilterLayout
  }

  def transposeToLayout(transpose: Boolean): Layout = if(transpose) trFilterLayout else expectedFilterLayout

}

class MatMulBias(id: String,
                 val transposeWeights: Boolean = false,
                 inTensorDescs : IndexedSeq[TensorDesc] = IndexedSeq(),
                 outTensorInfo: IndexedSeq[TensorOutInfo] = IndexedSeq(),
                 override val breadcrumbsOpt: Option[Breadcrumbs] = None) extends Layer(id, inTensorDescs, outTensorInfo, breadcrumbsOpt) {

  override protected def calcOutTensorDescs(): IndexedSeq[TensorDesc] = {

    // Ranks 2 and 4 count as having a leading batch axis, which is dropped here so that the shape
    // rule below sees only rank 1 or 3.
    val inputNoBatch = if (hasBatchAxis) ShapeScala(inputShape.drop(1)) else inputShape
    val is3D = inputNoBatch.size == 3

    // Rank 3 keeps its first two dimensions and swaps in the bias length. For example, [1, 8, 8,
    // 64] with bias [128] becomes [8, 8, 128] and then [1, 8, 8, 128]. A rank-1 input gives just
    // [bias length].
    val matMulShape = if(is3D) {
      ShapeScala(inputNoBatch.replaceElem(2, inShapes(2)(0)))
    } else {
      ShapeScala(IndexedSeq(inShapes(2)(0)))
    }

    // The restored batch axis is always 1, whatever the input's batch size was.
    val shape = if (hasBatchAxis) ShapeScala(IndexedSeq(1) ++ matMulShape) else matMulShape

    // The element type comes from the first input only.
    IndexedSeq(TensorDesc(shape,inTensorDescs.head.qtype))
    }

  override val inputNames: List[String] = List("a", "b", "bias")
  override val outputNames: List[String] = List("")

  lazy val i0Shape: ShapeScala = inputShape
  lazy val i1Shape: ShapeScala = inputs(1).shape

  /**
   * Checks run in this order and report only the first failure: input rank 1 to 4, filter rank 2,
   * filter axis 1 equal to the bias length, then the input's last dimension equal to filter axis
   * 0. None means every check passed.
   */
  override def verifyShapes(): Option[String] = {
    if(i0Shape.isEmpty || i0Shape.size > 4) {
      Some(s"MatMulBias should work on 1d or 3d tensors (with an optional batch axis) only, the shape is =${i0Shape.toString}")
    } else if(i1Shape.size != 2) {
      Some(s"MatMulBias filter should have 2 dimensions, the shape is =${i1Shape.toString}")
    } else if(i1Shape(filterOutCh) != inputs(2).shape(0)){
      Some(s"MatMulBias filter out channels != bias out channels. i1= ${i1Shape.toString},i2= ${inputs(2).shape.toString}")
    } else if (i0Shape.last != i1Shape(filterInCh)) {
      Some(s"The number of input channels should be equal in coefficients and input. Now in input = ${i0Shape.last}, in filter  ${i1Shape(filterInCh)}")
    } else {
      None
    }
  }

  override def clone(newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
            newOutTensorInfo: IndexedSeq[TensorOutInfo] = outTensorInfo,
            newId : String = id,
            newBreadcrumbsOpt: Option[Breadcrumbs]): MatMulBias =
    new MatMulBias(newId, transposeWeights, newInTensorDescs, newOutTensorInfo, newBreadcrumbsOpt)

  lazy val input0: LayerIn = input
  lazy val input1: LayerIn = inputs(1)
  lazy val bias: LayerIn = inputs(2)
  lazy val hasBatchAxis: Boolean = inputShape.size == 4 || inputShape.size == 2

  // Set the weight tensor tranpose value
  def withWeightTranspose(newWeightTranspose: Boolean) : MatMulBias =
    new MatMulBias(id, newWeightTranspose, inTensorDescs, outTensorInfo, breadcrumbsOpt)

  /**
   * The order of these semantics follows the filterInCh and filterOutCh indices.
   */
  private val inputBExpectedSemantics: FeSemantic.Semantics = FeSemantic.Semantics.of(FeSemantic.IN_CHANNELS, FeSemantic.OUT_CHANNELS)

  // We do not specify expected semantics for the input and the bias - they can be anything (sensible)
  override lazy val inputsExpectedSemantics: IndexedSeq[Semantics] = IndexedSeq(FeSemantic.NoSemantics, inputBExpectedSemantics, FeSemantic.NoSemantics)
}

/*
 * Permutes tensor dimensions by a list of axes. The constructor rejects lists that are not a
 * permutation of 0..n-1. The output shape comes from the companion's `calcOutShape`. `clone` keeps
 * a `ChwToHwc` or `HwcToChw` marker trait, but `cloneWithAxes` always builds a plain Transpose.
 */
package altair.dnn.common.model.layers

import altair.dnn.common.errors.{ConversionErrorMessage, DnnRequire}
import altair.dnn.common.tensor.TensorDesc
import altair.dnn.common.tensor.ShapeScala
import altair.dnn.common.tensor.TensorOutInfo

class Transpose(
    id: String,
    val axes: List[Int],
    inTensorDescs: IndexedSeq[TensorDesc] = IndexedSeq(),
    outTensorInfo: IndexedSeq[TensorOutInfo] = IndexedSeq(),
    override val breadcrumbsOpt: Option[Breadcrumbs] = None
) extends Layer(
      id,
      inTensorDescs,
      outTensorInfo,
      breadcrumbsOpt
    )
    with AxesLayer {
  override val inputNames = List("a")
  override val outputNames = List("")

  // Rejects repeated axes, such as List(0,0,1).
  layerRequire(axes.size == axes.distinct.size, s"axis select contains duplicate values: $axes")
  // Together with the duplicate check, this accepts only permutations of 0..n-1. An empty list
  // passes both checks.
  layerRequire(
    axes.forall(i => i >= 0 && i < axes.size),
    s"axes are a legal permutation: $axes. expecting values in the range of 0..${axes.size - 1}"
  )
  /**
   * For axes List(0,2,1), this gives "axes(0;2;1)".
   */
  override val debugVisData = s"axes(${axes.mkString(";")})"

  override protected def calcOutTensorDescs(): IndexedSeq[TensorDesc] = {
    val outShape = Transpose.calcOutShape(id, inputShape, axes)
    IndexedSeq(TensorDesc(outShape))
  }

  // keeps the ChwToHwc / HwcToChw marker of the cloned layer
  override def clone(newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
                     newOutTensorInfo: IndexedSeq[TensorOutInfo] = outTensorInfo,
                     newId: String = id,
                     newBreadcrumbsOpt: Option[Breadcrumbs] = breadcrumbsOpt): Transpose = {
    // Match order matters: a layer with either marker gets a fresh instance that mixes in the same
    // trait. Any other layer gets a plain Transpose.
    this match {
      case _: ChwToHwc => new Transpose(newId, axes, newInTensorDescs, newOutTensorInfo, newBreadcrumbsOpt) with ChwToHwc
      case _: HwcToChw => new Transpose(newId, axes, newInTensorDescs, newOutTensorInfo, newBreadcrumbsOpt) with HwcToChw
      case _ => new Transpose(newId, axes, newInTensorDescs, newOutTensorInfo, newBreadcrumbsOpt)
    }
  }

  def cloneWithAxes(newAxes: List[Int],
                    newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
                    newOutTensorInfo: IndexedSeq[TensorOutInfo] = outTensorInfo,
                    newId: String = id,
                    newBreadcrumbsOpt: Option[Breadcrumbs] = breadcrumbsOpt): Transpose =
    new Transpose(newId, newAxes, newInTensorDescs, newOutTensorInfo, newBreadcrumbsOpt)

}

object Transpose {
  /**
   * The input rank must equal the number of axes, or conversion fails. Output dimension k is input
   * dimension axisSelect(k), so shape (2,3,4) with axes (0,2,1) gives (2,4,3).
   */
  def calcOutShape(id: String, inputShape: ShapeScala, axisSelect: List[Int]) = {
    DnnRequire(
      inputShape.size == axisSelect.length,
      new ConversionErrorMessage(s"illegal shape at Transpose $id: inShape: $inputShape, axes: $axisSelect")
    )
    ShapeScala(axisSelect.map(i => inputShape(i)).toIndexedSeq)
  }

  // maps CHW axes (ordered H, W, C) to their HWC positions
  def adjustAxesToHwcInHwcOut(chwAxes: List[Int]) = {
    // Only three-axis permutations are accepted.
    DnnRequire(chwAxes.size == 3,
               new ConversionErrorMessage(s"adjustAxesToHwc requires axes length == 3 but got : $chwAxes"))
    val inShape = ShapeScala(1, 1, 1)
    // Reads chwAxes at indices 1, 2 and then 0, and converts each through
    // `ChwToHwc.getChwAxisAsHwc` with the 1,1,1 shape.
    List(ChwToHwc.getChwAxisAsHwc(chwAxes(1), inShape)) ++
    List(ChwToHwc.getChwAxisAsHwc(chwAxes(2), inShape)) ++
    List(ChwToHwc.getChwAxisAsHwc(chwAxes(0), inShape))
  }
}

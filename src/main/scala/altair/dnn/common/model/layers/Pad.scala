/*
 * Computes and applies per-axis padding for a layer, where padsList holds two entries per axis,
 * the amount before and then the amount after. The companion object holds the pure helpers: a
 * shape calculator that rejects a wrongly sized list, and two tensor transforms, one zero-padding
 * only the first two axes and one padding every axis with a constant. The Pad layer keeps the list
 * and the constant. When the list size does not match the input rank, it reports the problem
 * through verifyShapes and keeps the input shape rather than throwing.
 */
package altair.dnn.common.model.layers

import altair.dnn.common.tensor.{ShapeScala, Tensor, TensorDesc, TensorOutInfo}

object Pad {

  def calcOutShape(inputShape: ShapeScala, padsList: List[Int], id: String): ShapeScala = {
    require(
      padsList.length == inputShape.length * 2,
      s"${id} pads list illegal size, exactly 2 values per dim required. instead got pad list:${padsList} while shape is:$inputShape")
    // Each axis grows by its before and after amounts: for shape (3,4) and pads List(1,2,0,1), the
    // result is (3+1+2, 4+0+1) = (6,5).
    ShapeScala((0 until inputShape.size).map(ind =>
      inputShape(ind) + padsList(2 * ind) + padsList(2 * ind + 1)))
  }

  def padTensor2d(tensor: Tensor, padsList: List[Int]): Tensor = {
    // Only axes 0 and 1 are padded, using the first four pad entries, so any later axes keep their
    // size.
    val shapeAxes = tensor.shape.take(2).indices
    shapeAxes.foldLeft(tensor)((t, axis) => {
      t.zeroPadLeft(padsList(2 * axis), axis)
        .zeroPadRight(padsList(2 * axis + 1), axis)
    })
  }

  def padTensor(tensor: Tensor, padsList: List[Int], value: Double): Tensor = {
    val shapeAxes = tensor.shape.indices
    // The fold threads each padded tensor into the next axis, so each axis is padded on the tensor
    // already grown along the earlier axes.
    shapeAxes.foldLeft(tensor)((t, axis) => {
      t.padLeft(value.toFloat, padsList(2 * axis), axis)
        .padRight(value.toFloat, padsList(2 * axis + 1), axis)
    })
  }

  // tolerance used when comparing the pad value against zero
  val eps: Double = math.pow(2, -16)

}

class Pad(id: String,
          val padsList: List[Int],
          val constant_values: Double,
          inTensorDescs: IndexedSeq[TensorDesc] = IndexedSeq(),
          outTensorInfo: IndexedSeq[TensorOutInfo] = IndexedSeq(),
          override val breadcrumbsOpt: Option[Breadcrumbs] = None)
    extends Layer(id, inTensorDescs, outTensorInfo, breadcrumbsOpt)
    with Scratch {
  override val inputNames: List[String] = List("input")
  override val outputNames: List[String] = List[String]("")

  def zeroPad: Boolean = {
    // Any constant within eps of zero counts as zero padding, so 1e-6 counts as zero.
    math.abs(constant_values - 0.0) <= Pad.eps
  }

  override def clone(newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
                     newOutTensorInfo: IndexedSeq[TensorOutInfo] = outTensorInfo,
                     newId: String = id,
                     newBreadcrumbsOpt: Option[Breadcrumbs] = breadcrumbsOpt): Pad =
    new Pad(id = newId,
            padsList = padsList,
            constant_values = constant_values,
            inTensorDescs = newInTensorDescs,
            outTensorInfo = newOutTensorInfo,
            breadcrumbsOpt = newBreadcrumbsOpt)

  def clonePadList(newPadList: List[Int],
                   newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
                   newOutTensorInfo: IndexedSeq[TensorOutInfo] = outTensorInfo,
                   newId: String = id,
                   newBreadcrumbsOpt: Option[Breadcrumbs] = breadcrumbsOpt): Pad =
    new Pad(id = newId,
            padsList = newPadList,
            constant_values = constant_values,
            inTensorDescs = newInTensorDescs,
            outTensorInfo = newOutTensorInfo,
            breadcrumbsOpt = newBreadcrumbsOpt)

  override protected def calcOutTensorDescs(): IndexedSeq[TensorDesc] = {
    val outShape =
      // A mismatched list falls back to the input shape, so descriptor calculation does not trip
      // calcOutShape's require; verifyShapes reports the mismatch instead.
      if (padsList.length == this.inputShape.length * 2) {
        Pad.calcOutShape(inputShape, padsList, this.id)
      } else { this.inputShape }
    IndexedSeq(
      TensorDesc(shape = outShape, _qtype = this.outTensorInfo.head.qtype))
  }

  override def verifyShapes(): Option[String] = {
    if (padsList.length != this.inputShape.length * 2) {
      Some(
        s"pads list illegal size, exactly 2 values per dim required. instead got pad list: $padsList while shape is: $inputShape")
    } else { None }
  }

  override val debugVisData: String =
    s"padsList: ${padsList}, padValue: ${constant_values}"
}

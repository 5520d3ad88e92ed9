/*
 * Converts height-width-channel layouts into channel-height-width order for layers, tensors,
 * shapes, quantization types and pad lists. Every path except the pad list shares getCHWDimsOrder,
 * whose entry at each new position is the old axis that position reads from. apply wraps that
 * order into a Transpose tagged with the HwcToChw marker trait.
 */
package altair.dnn.common.model.layers

import altair.dnn.common.errors.{ConversionErrorMessage, DnnRequire}
import altair.dnn.common.tensor.{ShapeScala, Tensor, TensorDesc, TensorOutInfo}
import uni_extensions.common.Xtype

/**
 * Marker with no members; it only tags Transpose instances built by apply.
 */
trait HwcToChw
object HwcToChw {
  def apply(id: String,
             inTensorDescs: IndexedSeq[TensorDesc] = IndexedSeq.empty,
             outTensorInfo: IndexedSeq[TensorOutInfo] = IndexedSeq.empty,
             breadcrumbsOpt: Option[Breadcrumbs] = None): Transpose = {
    // At least one input descriptor is required, because the rank of the first one picks the axes;
    // with the empty default, head throws.
    val axes: List[Int] = getCHWDimsOrder(inTensorDescs.head.shape.size).toList
    new Transpose(id, axes, inTensorDescs, outTensorInfo, breadcrumbsOpt) with HwcToChw
  }
  def reorderDataToCHW(tensor: Tensor, nofDims: Int): Tensor = {
    require(3 to 4 contains nofDims, s"should be 3 or 4 dimensions for tensor reorder to CWH, but got: $nofDims")
    // With 4 dims the order is (3, 2, 0, 1), so the last axis moves to the front.
    val newDimsOrder = getCHWDimsOrder(nofDims)
    tensor.shiftDims(newDimsOrder)
  }

  def reorderDataToCHW(tensor: Tensor): Tensor = reorderDataToCHW(tensor, tensor.shape.size)

  def reorderShapeToCHW(shape: ShapeScala): ShapeScala = {
    val nofDims = shape.size
    require(3 to 4 contains nofDims, s"should be 3 or 4 dimensions for tensor reshape, but got: ${nofDims}")
    val newDimsOrder = getCHWDimsOrder(nofDims)
    // Each new position takes the old dimension it points to, e.g. [8, 6, 3] becomes [3, 8, 6].
    ShapeScala(newDimsOrder.map(oldDimIndex => shape(oldDimIndex)))
  }

  def reorderShapeListToCHW(shape: List[Int]): List[Int] = {
    val nofDims = shape.size
    require(3 to 4 contains nofDims, s"should be 3 or 4 dimensions for tensor reshape, but got: ${nofDims}")
    val newDimsOrder = getCHWDimsOrder(nofDims)
    newDimsOrder.map(oldDimIndex => shape(oldDimIndex)).toList
  }

  def reorderQtypeToHWC(shape: ShapeScala, oldQtype: Xtype): Xtype = {
    val nofDims = shape.size
    require(3 to 4 contains nofDims, s"should be 3 or 4 dimensions for tensor reshape, but got: ${nofDims}")
    val newDimsOrder = getCHWDimsOrder(nofDims)
    val mlAxis = oldQtype.mlAxis
    // The quantization axis moves to where its old index now sits; with 3 dims an axis of 2
    // becomes 0, while ml itself is kept.
    oldQtype.withMl(newDimsOrder.indexOf(mlAxis), oldQtype.ml)
  }

  // Leading dims beyond the third come first, then C (2), H (0), W (1)
  def getCHWDimsOrder(nofDims: Int): IndexedSeq[Int] = {
    (3 until nofDims) ++ IndexedSeq(2, 0, 1)
  }
  def padListToChw(padList: List[Int]): List[Int] = {
    DnnRequire(padList.size == 6, ConversionErrorMessage(s"padListToChw requires list size == 6 (ie: 2 for each axis, H,W,C)" +
      s"but got : $padList"))
    val h = padList.take(2)
    val w = padList.slice(2, 4)
    val c = padList.slice(4, 6)
    // E.g. [1, 2, 3, 4, 5, 6] becomes [5, 6, 1, 2, 3, 4].
    c ++ h ++ w // this is now CHW list
  }
}

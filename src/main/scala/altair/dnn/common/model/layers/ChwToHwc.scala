/*
 * Helpers that move tensor data and metadata from channel-first (CHW) to channel-last (HWC) order,
 * plus a factory for a Transpose layer that does the same. Shape, quantization axis, data and the
 * Transpose all use the permutation from getHWCDimsOrder. Semantics reordering hardcodes that same
 * order. Pad lists and single axis indices get their own fixed remappings for three dimensions.
 */
package altair.dnn.common.model.layers

import altair.dnn.common.errors.{ConversionErrorMessage, DnnRequire}
import altair.dnn.common.model.layers.FeLayout.SemanticsOps
import altair.dnn.common.tensor.{ShapeScala, Tensor, TensorDesc, TensorOutInfo}
import uni_extensions.common.FeSemantic.Semantics
import uni_extensions.common._

trait ChwToHwc

object ChwToHwc {

  // Requires padList to be in shape of (c1, c2, h1, h2, w1, w2)
  def padListToHwc(padList: List[Int]): List[Int] = {
    DnnRequire(
      padList.size == 6,
      ConversionErrorMessage(s"padListToHwc requires list size == 6 (ie: 2 for each axis, C,H,W)but got : $padList")
    )
    // Example: (1,1,2,2,3,3) becomes (2,2,3,3,1,1), with the channel pair moved last.
    val c = padList.take(2)
    val h = padList.slice(2, 4)
    val w = padList.slice(4, 6)
    h ++ w ++ c
  }

  /** Convert CHW axis to HWC axis
   *
   * @param axis
   *   The axis to convert.
   * @param shape
   *   The shape in which axis is described in.
   */
  def getChwAxisAsHwc(axis: Int, shape: ShapeScala): Int = {
    DnnRequire(
      shape.size == 3,
      ConversionErrorMessage("getChwAxisAsHwc requires shape size == 3 but got : " + shape.toString)
    )
    // The index from AxisLayer.getDim picks the new place: C (0) goes to 2, H (1) to 0, W (2) to
    // 1.
    AxisLayer.getDim(axis, shape.size) match {
      case 0 => 2
      case 1 => 0
      case 2 => 1
    }
  }

  def reorderSemanticsToHWC(semantics: Semantics) = {
    // This is the same permutation as getHWCDimsOrder, so 4 entries (a,b,c,d) become (c,d,b,a);
    // any other size throws.
    semantics.size match {
      case 3 =>
        Semantics.of(
          semantics(1),
          semantics(2),
          semantics(0)
        )

      case 4 =>
        Semantics.of(
          semantics(2),
          semantics(3),
          semantics(1),
          semantics(0)
        )

      case _ => throw new RuntimeException(s"CHWToHWC: semantics size should be 3 or 4 , but got: ${semantics.size}")
    }

  }

  /**
   * New dimension i takes old dimension order(i): rank 3 gives (1,2,0) and rank 4 gives (2,3,1,0);
   * higher ranks append the leading dims, e.g. rank 5 gives (3,4,2,0,1).
   */
  def getHWCDimsOrder(nofDims: Int) = IndexedSeq(nofDims - 2, nofDims - 1, nofDims - 3) ++ (0 until nofDims - 3)

  // proper dimensions order conversion is done in function reorderDataToHWC
  def reorderQtypeToHWC(shape: ShapeScala, oldQtype: Xtype): Xtype = {

    val nofDims = shape.size
    require((3 to 4).contains(nofDims), s"should be 3 or 4 dimensions for tensor reshape, but got: $nofDims")

    val newDimsOrder = getHWCDimsOrder(nofDims)
    // The quantization axis moves to where its old index sits in the permutation, e.g. rank 3 with
    // mlAxis 0 gives indexOf(0) in (1,2,0) = 2; the ml value is kept.
    oldQtype.withMl(newDimsOrder.indexOf(oldQtype.mlAxis), oldQtype.ml)

  }

  // proper dimensions order conversion is done in function reorderDataToHWC
  def reorderShapeToHWC(shape: ShapeScala): ShapeScala = {

    val nofDims = shape.size
    require((3 to 4).contains(nofDims), s"should be 3 or 4 dimensions for tensor reshape, but got: $nofDims")

    val newDimsOrder = getHWCDimsOrder(nofDims)
    // Example: shape (3,5,7) maps to (5,7,3).
    ShapeScala(newDimsOrder.map(oldDimIndex => shape(oldDimIndex)))

  }

  def reorderDataToHWC(tensor: Tensor): Tensor = {
    val nofDims = tensor.shape.size
    reorderDataToHWC(tensor, nofDims)
  }

  def reorderDataToHWC(tensor: Tensor, nofDims: Int): Tensor = {

    require((3 to 4).contains(nofDims), s"should be at 3 or 4 dimensions for tensor reorder to HWC, but got: $nofDims")

    val newDimsOrder = getHWCDimsOrder(nofDims)

    tensor.shiftDims(newDimsOrder)
  }

  /**
   * The permutation rank comes from the first input descriptor, so calling with the default empty
   * inputs throws.
   */
  def apply(
      id: String,
      inTensorDescs: IndexedSeq[TensorDesc] = IndexedSeq.empty[TensorDesc],
      outTensorInfo: IndexedSeq[TensorOutInfo] = IndexedSeq.empty[TensorOutInfo]
  ) = new Transpose(id, getHWCDimsOrder(inTensorDescs.head.shape.size).toList, inTensorDescs, outTensorInfo)
    with ChwToHwc
}

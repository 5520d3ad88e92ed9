/*
 * Describes a strided-slice layer that cuts the first input tensor with a begin, end and stride
 * per dimension. Bit masks swap chosen bounds for defaults that depend on the stride's sign, and
 * other negative bounds count from the end of the dimension. The resulting lazily built ranges are
 * checked for emptiness in verifyShapes, and their sizes form the output shape.
 */
package altair.dnn.common.model.layers

import _root_.helpers.Pad2dCfg
import altair.dnn.common.tensor.{ShapeScala, TensorDesc, TensorOutInfo}


class StrideSlice(id: String,

                  val originalBegins: List[Int],
                  val originalEnds: List[Int],
                  val strides: List[Int],

                  val pad2dCfg: Pad2dCfg,
                  val beginMask: Int,
                  val endMask: Int,
                  inTensorDescs: IndexedSeq[TensorDesc] = IndexedSeq(),
                  outTensorInfo: IndexedSeq[TensorOutInfo] = IndexedSeq(),
                  override val breadcrumbsOpt: Option[Breadcrumbs] = None) extends Layer(id, inTensorDescs, outTensorInfo, breadcrumbsOpt)  {

  // a set bit i in mask replaces input(i) by toReplace(i); negative values count from the end of the dimension
  private def updateInput(input: List[Int], mask: Int, inShape: ShapeScala, toReplace: List[Int]): List[Int] = {
    layerRequire(inShapes.nonEmpty, s"$id: in shapes can't be empty")
    input.zipWithIndex.map {
      // Bit i is read from the reversed binary string, so the lowest bit governs dimension 0.
      // Example: input (-1, 2), mask 2, toReplace (0, 5) and inShape [4, 6] give (3, 5). Replaced
      // values are never normalized.
      case (_, i) if mask.toBinaryString.length > i && mask.toBinaryString.reverse(i) == '1' => toReplace(i)
      case (x, i) if x < 0 => x + inShape(i)
      case (x, _) => x
    }
  }

  override val inputNames: List[String] = List("input")
  override val outputNames: List[String] = List("")

  lazy val inShape = inShapes.head
  // TODO - remove 0 batch assumption
  lazy private val batchRemovedInShape =  inShape
  lazy val begins = {
    val toReplaceMask = strides.zipWithIndex.map{
      // With a positive stride the default begin is index 0; with any other stride it is the last
      // index.
      case (x, i) if x > 0 => 0
      case (x, i) => inShape(i)-1
    }
    // TODO: fix for batch
    updateInput(originalBegins, beginMask, batchRemovedInShape, toReplaceMask)
  }

  lazy val ends = {
    val toReplaceMask = strides.zipWithIndex.map {
      case (x, i) if x > 0 => inShape(i)
      // The -1 stays unchanged because masked values skip normalization, so a negative-stride
      // range such as 3 until -1 by -1 still reaches index 0.
      case (_, _) => -1
    }
    // TODO: fix for batch
    updateInput(originalEnds, endMask, batchRemovedInShape, toReplaceMask)
  }

  /**
   * Example: for a dimension of 10 with begin 1, end 8 and stride 3, the range is 1, 4, 7, so the
   * output size there is 3.
   */
  lazy val outRanges = inShape.indices.map(i => (begins(i) until  ends(i)).by(strides(i)))

  /**
   * verify that valid shapes passed
   */
  override def verifyShapes(): Option[String] = {
    val ranges = inShape.indices.map(i => (begins(i) until  ends(i)).by(strides(i)))
    // Keeps each empty range together with its dimension index, so the message can name the
    // dimensions that would have size zero.
    val emptyRanges = ranges.zipWithIndex.filter(_._1.isEmpty)
    if(emptyRanges.isEmpty) {
      None
    } else {
      Some(s"Got empty range in dimensions: " + emptyRanges.map(_._2).mkString(","))
    }
  }

  override protected def calcOutTensorDescs(): IndexedSeq[TensorDesc] = {
    val sizes = outRanges.map(_.size)
    // The type is taken from the first outTensorInfo entry, so at least one entry must be present.
    IndexedSeq(TensorDesc(ShapeScala(sizes), outTensorInfo.head.qtype))
  }

  override val debugVisData = s"begins: $originalBegins, ends: $originalEnds, strides: $strides, beginMask: $beginMask, endMask: $endMask pad: ${pad2dCfg})"
  override def clone(newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs, newOutTensorInfo: IndexedSeq[TensorOutInfo] = outTensorInfo, newId: String = id, newBreadcrumbsOpt: Option[Breadcrumbs]): StrideSlice =
    new StrideSlice(newId, originalBegins, originalEnds, strides, pad2dCfg, beginMask, endMask, newInTensorDescs, newOutTensorInfo, newBreadcrumbsOpt)
}

/*
 * Models a layer that cuts one block out of its input, taking an inclusive begin and an exclusive
 * end on each axis, and then widens the two spatial axes by the configured padding. outRanges
 * turns the input shape and the begins and ends into one range per axis. calcOutShape takes the
 * sizes of those ranges and adds the padding, and calcOutTensorDescs wraps that shape as the
 * single output descriptor.
 */
package altair.dnn.common.model.layers

import helpers.Pad2dCfg
import altair.dnn.common.tensor.{ShapeScala, TensorDesc, TensorOutInfo}

/**
  * @param begins per-dimension begin index (inclusive)
  * @param ends per-dimension end index (exclusive), use -1 to denote to the end of the dimension
  * @param pad2dCfg apply padding to the results
  */
class Slice(
    id: String,
    val begins: List[Int],
    val ends: List[Int],
    val pad2dCfg: Pad2dCfg,
    inTensorDescs: IndexedSeq[TensorDesc] = IndexedSeq.empty,
    outTensorInfo: IndexedSeq[TensorOutInfo] = IndexedSeq.empty,
    override val breadcrumbsOpt: Option[Breadcrumbs] = None
) extends Layer(id, inTensorDescs, outTensorInfo) {
  // Construction fails when the two lists differ in length; each must also hold an entry for every
  // input axis, since outRanges indexes them by axis.
  layerRequire(begins.size == ends.size,
               s"begins and ends should be of the same length. begins: $begins, ends: $ends")

  override val inputNames: List[String] = List("input")

  override val outputNames: List[String] = List("")

  override def clone(
      newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
      newOutTensorInfo: IndexedSeq[TensorOutInfo] = outTensorInfo,
      newId: String = id,
      newBreadcrumbsOpt: Option[Breadcrumbs]
  ): Slice = {
    new Slice(newId, begins, ends, pad2dCfg, newInTensorDescs, newOutTensorInfo, newBreadcrumbsOpt)
  }

  override val debugVisData: String =
    s"begins(${begins.mkString(",")}) ends(${ends.mkString(",")}) padding(${pad2dCfg.toString})"

  // A 4D input is taken to carry a leading batch axis
  lazy val hasBatchAxis: Boolean = inputShape.size == 4

  lazy val outRanges: IndexedSeq[Range] = {
    layerRequire(inShapes.nonEmpty, "in shapes can't be empty")
    val inShape: ShapeScala = inShapes.head
    inShape.zipWithIndex.map { case (dim, i) =>
      // An end of -1 runs to the size of the axis: for dim 10 and begin 2 this gives 2 until 10,
      // which has size 8.
      if (ends(i) == -1) {
        begins(i) until dim by 1
      } else {
        begins(i) until ends(i) by 1
      }
    }
  }

  private def calcOutShape: ShapeScala = {
    val sizes = outRanges.map(_.size)
    layerRequire(sizes.nonEmpty, "sizes should not be empty")
    if (sizes.size == 1) {
      ShapeScala(sizes(0) + pad2dCfg.top + pad2dCfg.bottom)
    } else if (hasBatchAxis) {
      ShapeScala(
        IndexedSeq(sizes(0),
                   sizes(1) + pad2dCfg.top + pad2dCfg.bottom,
                   sizes(2) + pad2dCfg.left + pad2dCfg.right) ++
          sizes.drop(3))
    } else {
      ShapeScala(
        IndexedSeq(sizes(0) + pad2dCfg.top + pad2dCfg.bottom,
                   sizes(1) + pad2dCfg.left + pad2dCfg.right) ++
          sizes.drop(2))
    }
  }

  override protected def calcOutTensorDescs(): IndexedSeq[TensorDesc] =
    IndexedSeq(TensorDesc(calcOutShape))
}

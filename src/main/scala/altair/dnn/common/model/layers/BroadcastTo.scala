/*
 * Describes a layer that broadcasts its single input "a" to the fixed target shape newShape.
 * calcOutTensorDescs builds the output descriptor from newShape and the input's qtype,
 * verifyShapes reports whether the input can broadcast to that shape, and clone rebuilds the layer
 * with the same newShape.
 */
package altair.dnn.common.model.layers

import altair.dnn.common.tensor._
import altair.dnn.common.tiling.model.Global

case class BroadcastTo(override val id: String, val newShape: ShapeScala,
                       override val inTensorDescs: IndexedSeq[TensorDesc] = IndexedSeq(),
                       override val outTensorInfo: IndexedSeq[TensorOutInfo] = IndexedSeq(),
                       override val breadcrumbsOpt: Option[Breadcrumbs] = None) extends Layer(id, inTensorDescs, outTensorInfo, breadcrumbsOpt) with Global {

  override val inputNames = List("a")
  override val outputNames = List("")

  override protected def calcOutTensorDescs(): IndexedSeq[TensorDesc] = {
    // The output keeps the input's qtype, its ml axis shifted by the leading dims that newShape adds.
    val qtype = inTensorDescs.head.qtype
    // Example: an input of rank 2 with mlAxis 1 and a newShape of rank 4 give an output mlAxis of
    // 1 + 4 - 2 = 3.
    return IndexedSeq(TensorDesc(newShape, qtype.withMl(qtype.mlAxis + newShape.size - inputShape.size, qtype.ml)))
  }
  override def verifyShapes(): Option[String] = {
    // newShape may not have fewer dims than the input, but equal rank is allowed.
    val sizeOk = inputShape.size <= newShape.size
    if (sizeOk) {
      // let's check if the shared dims are ok:
      val sharedNewShape = newShape.drop(newShape.size - inputShape.size)
      // Dims are aligned from the right. Example: for input (3,1) and newShape (2,3,4),
      // sharedNewShape is (3,4), the pairs are (3,3) and (4,1), and both pass.
      val okShared = sharedNewShape.zip(inputShape).forall(pair => {
        val (n, o) = pair
        (n == o || o == 1)
      })
      if (okShared)
        return None
      else
        return Some(s"BroadcastTo id: $id.\n" +
            s"illegal newShape (dim pairs must equal or original dim == 1)! (original: $inputShape, new: $newShape)")
    } else {
      // wrong size
      return Some(s"BroadcastTo id: $id.\n" +
          s"shape size mismatch! (original: $inputShape, new: $newShape)")
    }
  }

  override val debugVisData = s"new_shape(${newShape.mkString(";")})"

  override def clone(newInTensorDescs: IndexedSeq[TensorDesc] = this.inTensorDescs,
            newOutTensorInfo: IndexedSeq[TensorOutInfo] = this.outTensorInfo,
            newId: String = this.id, newBreadcrumbsOpt: Option[Breadcrumbs]) = {
    // Only the id, descriptors and breadcrumbs are replaced, and the target shape is carried over.
    new BroadcastTo(newId, newShape, newInTensorDescs, newOutTensorInfo, newBreadcrumbsOpt)
  }
}

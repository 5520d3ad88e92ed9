/*
 * Describes an argmax layer along one axis. Its output descriptor is the input shape with the
 * dimension at dim reduced, and it keeps the input quantization type. verifyShapes rejects an
 * out-of-range axis or an axis longer than 2^15. The two clone methods rebuild the layer with new
 * tensor descriptors, id and breadcrumbs: clone keeps the axis and cloneWithAxis replaces it.
 */
package altair.dnn.common.model.layers

import altair.dnn.common.tensor.{TensorDesc, TensorOutInfo}

class ArgMax(id: String,
             override val axis: Int,
             inTensorDescs: IndexedSeq[TensorDesc] = IndexedSeq.empty,
             outTensorInfo: IndexedSeq[TensorOutInfo] = IndexedSeq.empty,
             override val breadcrumbsOpt: Option[Breadcrumbs] = None)
  extends Layer(id, inTensorDescs, outTensorInfo) with AxisLayer {

  override val inputNames: List[String] = List("input")
  override val outputNames: List[String] = List("")

  override protected def calcOutTensorDescs(): IndexedSeq[TensorDesc] = {

    // When dim falls outside the input rank, the unchanged input shape is used here instead of
    // failing.
    val outShape = if (dim >= 0 && dim < input.shape.rank) input.shape.reduceDim(dim) else inputShape
    IndexedSeq(TensorDesc(outShape, inQtype))
  }

  override def clone(newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
                     newOutTensorInfo: IndexedSeq[TensorOutInfo] = outTensorInfo,
                     newId: String = this.id,
                     newBreadcrumbsOpt: Option[Breadcrumbs]): ArgMax = {
    new ArgMax(newId, axis, newInTensorDescs, newOutTensorInfo, newBreadcrumbsOpt)
  }

  override def cloneWithAxis(newAxis: Int,
                             newInTensorDescs: IndexedSeq[TensorDesc],
                             newOutTensorInfo: IndexedSeq[TensorOutInfo],
                             newId: String,
                             newBreadcrumbsOpt: Option[Breadcrumbs]): ArgMax = {
    new ArgMax(newId, newAxis, newInTensorDescs, newOutTensorInfo, newBreadcrumbsOpt)
  }

  override def verifyShapes(): Option[String] = {
    verifyAxisInShapeRange(input.shape) match {
      case Some(s) => Option("ArgMax id: " + id + ", " + s)
      // The comparison against 2^15 = 32768 is strict, so a size of 32768 passes and 32769 is
      // reported.
      case _ if inTensorDescs.head.shape(dim) > Math.pow(2, 15) =>
        Some("ArgMax id: " + id + ", illegal size of shape at axis(" + axis + ") is " + inTensorDescs.head.shape(dim) +
          " > 2^15, this might create unquantifiable result for argmax")
      case _ => None
    }
  }
}

/*
 * Describes a layer-normalization node with three named inputs (data, gamma, beta) and one unnamed
 * output. The output descriptor is the first input's descriptor unchanged, and shape checking
 * accepts normalization over the last axis only. Both clone methods rebuild the case class,
 * keeping epsilon, center and scale while swapping descriptors, id and breadcrumbs, plus axes in
 * cloneWithAxes.
 */
package altair.dnn.common.model.layers

import altair.dnn.common.tensor.{TensorDesc, TensorOutInfo}

case class LayerNorm(override val id: String,
                     axes: List[Int],
                     epsilon: Float,
                     center: Boolean,
                     scale: Boolean,
                     override val inTensorDescs: IndexedSeq[TensorDesc] = IndexedSeq.empty,
                     override val outTensorInfo: IndexedSeq[TensorOutInfo] = IndexedSeq.empty,
                     override val breadcrumbsOpt: Option[Breadcrumbs] = None)
  extends Layer(id, inTensorDescs, outTensorInfo, breadcrumbsOpt) with Scratch with AxesLayer {
  override val inputNames: List[String] = List("in", "gamma", "beta")
  lazy val axis: Int = dims.max
  lazy val in: LayerIn = input
  lazy val gamma: LayerIn = inputs(LayerNorm.gammaIndex)
  lazy val beta: LayerIn = inputs(LayerNorm.betaIndex)
  override val outputNames: List[String] = List("")
  lazy val out: LayerOut = output

  override protected def calcOutTensorDescs(): IndexedSeq[TensorDesc] = {
    // Normalization keeps shape, so the first input's descriptor is reused; this fails when
    // inTensorDescs is empty.
    IndexedSeq(inTensorDescs.head)
  }

  override def verifyShapes(): Option[String] = {
    // For a rank-3 input, List(-1) or List(2) passes; List(1) or List(1, 2) yields the error
    // message.
    if (axes.size == 1 && (axes.head == -1 || axes.head == inTensorDescs.head.shape.size - 1)) {
      None
    } else {
      Some("LayerNorm supports only last axis")
    }
  }

  override def clone(newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
                     newOutTensorInfo: IndexedSeq[TensorOutInfo] = outTensorInfo,
                     newId: String = id,
                     newBreadcrumbsOpt: Option[Breadcrumbs] = breadcrumbsOpt): LayerNorm = {
    LayerNorm(newId, axes, epsilon, center, scale, newInTensorDescs, newOutTensorInfo, newBreadcrumbsOpt)
  }

  override def cloneWithAxes(newAxes: List[Int],
                             newInTensorDescs: IndexedSeq[TensorDesc],
                             newOutTensorInfo: IndexedSeq[TensorOutInfo],
                             newId: String,
                             newBreadcrumbsOpt: Option[Breadcrumbs]): LayerNorm = {
    LayerNorm(newId, newAxes, epsilon, center, scale, newInTensorDescs, newOutTensorInfo, newBreadcrumbsOpt)
  }
}

object LayerNorm {
  /**
   * These indices follow the order of inputNames, where 0 is "in".
   */
  val gammaIndex = 1
  val betaIndex = 2
}

/*
 * Describes a group-normalisation layer that takes a data input plus gamma and beta, and whose
 * output has the data input's description. verifyShapes rejects a layer whose first axis cannot be
 * split evenly into numGroups, and clone rebuilds the case class with new tensors while keeping
 * the normalisation settings.
 */
package altair.dnn.common.model.layers

import altair.dnn.common.tensor.{TensorDesc, TensorOutInfo}

case class GroupNorm(override val id: String,
                     numGroups: Int,
                     epsilon: Float,
                     center: Boolean,
                     scale: Boolean,
                     override val inTensorDescs: IndexedSeq[TensorDesc] = IndexedSeq(),
                     override val outTensorInfo: IndexedSeq[TensorOutInfo] =
                       IndexedSeq(),
                     override val breadcrumbsOpt: Option[Breadcrumbs] = None)
    extends Layer(id, inTensorDescs, outTensorInfo, breadcrumbsOpt)
    with Scratch {
  override val inputNames = List("in", "gamma", "beta")
  override val outputNames = List("")

  lazy val in: LayerIn = input
  /**
   * These indices come from the companion object and must stay aligned with the order in
   * inputNames.
   */
  lazy val gamma: LayerIn = inputs(GroupNorm.gammaIndex)
  lazy val beta: LayerIn = inputs(GroupNorm.betaIndex)
  lazy val out: LayerOut = output

  override protected def calcOutTensorDescs(): IndexedSeq[TensorDesc] = {
    IndexedSeq(inTensorDescs.head)
  }

  override def verifyShapes(): Option[String] = {
    // For example, a first axis of 32 with numGroups 8 leaves 0 and passes, while 30 leaves 6 and
    // fails; a numGroups of 0 throws ArithmeticException.
    if (inTensorDescs.head.shape.head % numGroups != 0) {
      Some("GroupNorm must have the first axis divisible by numGroups")
    } else {
      None
    }
  }

  override def clone(newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
                     newOutTensorInfo: IndexedSeq[TensorOutInfo] =
                       outTensorInfo,
                     newId: String = id,
                     newBreadcrumbsOpt: Option[Breadcrumbs] =
                       breadcrumbsOpt): GroupNorm = {
    GroupNorm(newId,
              numGroups,
              epsilon,
              center,
              scale,
              newInTensorDescs,
              newOutTensorInfo,
              newBreadcrumbsOpt)
  }
}

object GroupNorm {
  val gammaIndex = 1
  val betaIndex = 2
}

/*
 * PReLU layer built on the shared ReLU base and mixed with an add-value capability. It takes a
 * data input and an alpha input and passes the data input's descriptor through unchanged. Both
 * clone and withAddValue build new instances, leaving the current one untouched.
 */
package altair.dnn.common.model.layers

import altair.dnn.common.tensor.{TensorDesc, TensorOutInfo}

class Prelu(id: String,
            override val addValue: Double = 0.0,
            inTensorDescs: IndexedSeq[TensorDesc] = IndexedSeq(),
            outTensorInfo: IndexedSeq[TensorOutInfo] = IndexedSeq(),
            override val breadcrumbsOpt: Option[Breadcrumbs] = None)
    extends AbstractRelu(id, inTensorDescs, outTensorInfo, breadcrumbsOpt)
    with AddValueLayer {

  // local Fns & vals
  lazy val alpha: LayerIn = inputs(1)

  // overrides
  override val inputNames: List[String] = List("input", "alpha")

  override protected def calcOutTensorDescs(): IndexedSeq[TensorDesc] =
    // The output matches the first input, and an empty descriptor list yields an empty result.
    inTensorDescs.take(1)

  override def clone(newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
                     newOutTensorInfo: IndexedSeq[TensorOutInfo] = outTensorInfo,
                     newId: String = id,
                     newBreadcrumbsOpt: Option[Breadcrumbs] = breadcrumbsOpt): Prelu =
    new Prelu(id = newId,
              addValue = addValue,
              inTensorDescs = newInTensorDescs,
              outTensorInfo = newOutTensorInfo,
              breadcrumbsOpt = newBreadcrumbsOpt)

  /**
   * Only addValue changes; id, descriptors and breadcrumbs are copied from this layer.
   */
  override def withAddValue(addValue: Double): Prelu = {
    new Prelu(id = id,
              addValue = addValue,
              inTensorDescs = inTensorDescs,
              outTensorInfo = outTensorInfo,
              breadcrumbsOpt = breadcrumbsOpt)
  }
}

/*
 * Describes a layer that adds a bias tensor to an input tensor. Its output description is the
 * input's own description, so the output keeps the input's shape and type. clone rebuilds the
 * layer with the same class while letting callers swap ids, tensor descriptions or breadcrumbs.
 */
package altair.dnn.common.model.layers

import altair.dnn.common.tensor.{TensorDesc, TensorOutInfo}

/**
  *
  * Bias add layer.
  *
  * @param id IR id
  * @param inTensorDescs input tensor descriptions. 0-input, 1-bias
  * @param outTensorInfo output tensor descriptions
  */
class BiasAdd(id: String,
              inTensorDescs: IndexedSeq[TensorDesc] = IndexedSeq(),
              outTensorInfo: IndexedSeq[TensorOutInfo] = IndexedSeq(),
              override val breadcrumbsOpt: Option[Breadcrumbs] = None
             ) extends Layer(id, inTensorDescs, outTensorInfo) {

  override protected def calcOutTensorDescs(): IndexedSeq[TensorDesc] = {
    // Requires at least one input description, since head on the empty default sequence throws.
    IndexedSeq(inTensorDescs.head)
  }

  override val inputNames: List[String] = List("input", "bias")
  override val outputNames: List[String] = List("")

  override def clone(newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
                     newOutTensorInfo: IndexedSeq[TensorOutInfo] = outTensorInfo,
                     newId: String = id, newBreadcrumbsOpt:Option[Breadcrumbs]): BiasAdd = {
    // Breadcrumbs have no default here, so every clone call must pass them explicitly.
    new BiasAdd(newId, newInTensorDescs, newOutTensorInfo,newBreadcrumbsOpt)
  }
}

package altair.dnn.common.model.layers

import altair.dnn.common.tensor.{TensorDesc, TensorOutInfo}

/**
 * DevNull is like the null devices in unix systems that is used to "drop" unnecessary outputs of some entity.
 * DevNull exposes a single input port named 'In'.
 *
 * @param id The name of the layer
 * @param inTensorDescs The input tensor(s) description
 * @param breadcrumbsOpt Optional breadcrumbs annotation.
 */
class DevNull(id: String,
            val isScratch: Boolean,
            inTensorDescs: IndexedSeq[TensorDesc] = IndexedSeq(),
            override val breadcrumbsOpt: Option[Breadcrumbs] = None)
  extends Layer(id, inTensorDescs, IndexedSeq()) {

  override val inputNames = List("In")
  /**
   * With no output ports, nothing downstream can connect to this layer.
   */
  override val outputNames: Nil.type = Nil

  // The input is dropped, thus no out tensor
  override protected def calcOutTensorDescs(): IndexedSeq[TensorDesc] = IndexedSeq()

  override def clone(newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
                     newOutTensorInfo: IndexedSeq[TensorOutInfo] = outTensorInfo,
                     newId: String = id,
                     newBreadcrumbsOpt: Option[Breadcrumbs]): DevNull = {
    // A DevNull never has outputs, so a clone that carries output info would not match
    // calcOutTensorDescs.
    layerRequire(newOutTensorInfo.isEmpty,
      s"DevNull layer should not have output tensor info, devnull layer ${id} cannot be cloned " +
        s"with tensorOutInfo of size=${newOutTensorInfo.size}")
    // isScratch is always copied from this layer; clone cannot change it.
    new DevNull(newId, isScratch, newInTensorDescs, newBreadcrumbsOpt)
  }
}

object DevNull{
  val serializationKind = "devnull"
}

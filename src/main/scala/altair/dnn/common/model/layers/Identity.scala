/*
 * Describes a pass-through layer with one input named "a" whose output descriptors are its input
 * descriptors unchanged. Cloning builds a new Identity from the given descriptors, id and
 * breadcrumbs, leaving this instance as it was.
 */
package altair.dnn.common.model.layers
import altair.dnn.common.tensor.{TensorDesc, TensorOutInfo}

class Identity(
                id: String,
                inTensorDescs: IndexedSeq[TensorDesc] = IndexedSeq.empty,
                outTensorInfo: IndexedSeq[TensorOutInfo] = IndexedSeq.empty,
                override val breadcrumbsOpt: Option[Breadcrumbs] = None,
              ) extends Layer(id, inTensorDescs, outTensorInfo) {
  override val inputNames: List[String] = List("a")
  override val outputNames: List[String] = List("")

  override def calcOutTensorDescs(): IndexedSeq[TensorDesc] = this.inTensorDescs

  override def clone(newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
                     newOutTensorInfo: IndexedSeq[TensorOutInfo] = outTensorInfo,
                     newId: String = id,
                     newBreadcrumbsOpt: Option[Breadcrumbs]): this.type =
    // newBreadcrumbsOpt has no default, so every clone call must pass it even when the other
    // arguments are left out.
    new Identity(newId, newInTensorDescs, newOutTensorInfo, newBreadcrumbsOpt).asInstanceOf[this.type]
}

/*
 * Describes a hard-swish activation layer that also carries an add value through AddValueLayer,
 * defaulting to 0. Output descriptors are the input descriptors unchanged. Both clone and
 * withAddValue build a fresh layer rather than changing this one, so callers must use the returned
 * instance.
 */
package altair.dnn.common.model.layers
import altair.dnn.common.tensor.{TensorDesc, TensorOutInfo}

class HardSwish(
                 id: String,
                 override val addValue: Double = 0,
                 inTensorDescs: IndexedSeq[TensorDesc] = IndexedSeq.empty,
                 outTensorInfo: IndexedSeq[TensorOutInfo] = IndexedSeq.empty,
                 override val breadcrumbsOpt: Option[Breadcrumbs] = None,
               ) extends Activation(id, inTensorDescs, outTensorInfo, breadcrumbsOpt) with AddValueLayer  {
  override val inputNames: List[String] = List("input")
  override val outputNames: List[String] = List("")

  override def calcOutTensorDescs(): IndexedSeq[TensorDesc] = this.inTensorDescs

  override def clone(newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
                     newOutTensorInfo: IndexedSeq[TensorOutInfo] = outTensorInfo,
                     newId: String = id,
                     newBreadcrumbsOpt: Option[Breadcrumbs] = breadcrumbsOpt): this.type =
    new HardSwish(newId, addValue, newInTensorDescs, newOutTensorInfo, newBreadcrumbsOpt).asInstanceOf[this.type]

  /**
   * Only the add value differs, e.g. withAddValue(3.0) on a layer holding 0 gives a new layer with
   * 3.0 and the same id and descriptors.
   */
  override def withAddValue(addValue: Double): HardSwish.this.type = new HardSwish(id, addValue, inTensorDescs, outTensorInfo, breadcrumbsOpt).asInstanceOf[this.type]
}

/*
 * Graph input layer with no inputs that carries a payload tensor together with its axis
 * convention, ordinal, declared shape and serialization info. Its output descriptor is built only
 * from the declared shape, not from the payload. Cloning keeps all of these and replaces only the
 * descriptors, id and breadcrumbs.
 */
package altair.dnn.common.model.layers

import altair.dnn.common.loader.TensorHolder
import altair.dnn.common.tensor.{ShapeScala, TensorDesc, TensorOutInfo}
import execution_model.AxisConvention
import uni_extensions.common.FeSerializationInfo

class Placeholder(id: String,
                  val payload: TensorHolder,
                  val axisConvention: AxisConvention,
                  val ordinal: Int,
                  val shape: ShapeScala,
                  val serializationInfo: FeSerializationInfo,
                  inTensorDescs: IndexedSeq[TensorDesc] =
                    IndexedSeq(),
                  outTensorInfo: IndexedSeq[TensorOutInfo] =
                    IndexedSeq(),
                  override val breadcrumbsOpt: Option[Breadcrumbs] = None)
    extends Layer(id, inTensorDescs, outTensorInfo, breadcrumbsOpt) {
  override val inputNames: Nil.type = Nil
  override val outputNames: List[String] = List[String]("")

  // both supported conventions use the payload tensor as is
  def tensor =
    axisConvention match {
      case AxisConvention.HWC =>
        payload.tensor
      case AxisConvention.CHW =>
        payload.tensor
    }

  override def clone(
      newInTensorDescs: IndexedSeq[TensorDesc] = this.inTensorDescs,
      newOutTensorInfo: IndexedSeq[
        TensorOutInfo
      ] = this.outTensorInfo,
      newId: String = id,
      newBreadcrumbsOpt: Option[Breadcrumbs]): Placeholder =
    new Placeholder(id = newId,
                    payload = payload,
                    axisConvention = axisConvention,
                    ordinal = ordinal,
                    shape = shape,
                    serializationInfo = serializationInfo,
                    inTensorDescs = newInTensorDescs,
                    outTensorInfo = newOutTensorInfo,
                    breadcrumbsOpt = newBreadcrumbsOpt)

  override protected def calcOutTensorDescs(): IndexedSeq[TensorDesc] =
    // The descriptor uses the declared shape field, so a payload of another shape does not change
    // what downstream layers see.
    IndexedSeq(TensorDesc(shape))
}

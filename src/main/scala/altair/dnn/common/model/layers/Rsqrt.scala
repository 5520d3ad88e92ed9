/*
 * An element-wise layer whose output descriptors are its input descriptors passed through
 * unchanged. Its quantization check accepts only unsigned input types.
 */
package altair.dnn.common.model.layers

import altair.dnn.common.tensor._

class Rsqrt(id : String,
              inTensorDescs: IndexedSeq[TensorDesc] = IndexedSeq[TensorDesc](),
              outTensorInfo: IndexedSeq[TensorOutInfo] = IndexedSeq[TensorOutInfo](),
              override val breadcrumbsOpt : Option[Breadcrumbs] = None)
  extends Layer(id,inTensorDescs, outTensorInfo) {

  def clone(newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
            newOutTensorInfo: IndexedSeq[TensorOutInfo] = outTensorInfo,
            newId: String = id,
            newBreadcrumbsOpt: Option[Breadcrumbs]): Rsqrt =
    new Rsqrt(newId, newInTensorDescs, newOutTensorInfo, newBreadcrumbsOpt)

  /**
   * Builds one name per input shape, "i0", "i1" and so on, computed once at construction.
   */
  override val inputNames: List[String] = (0 until inShapes.size).map(i => s"i$i").toList
  override val outputNames: List[String] = List("")

  /**
   * N inputs yield N outputs with identical shapes.
   */
  override def calcOutTensorDescs(): IndexedSeq[TensorDesc] = inTensorDescs

  /**
   * None means the quantization is valid; Some carries the error text naming the layer by fid.
   */
  override def verifyQuantization(): Option[String] =
    if (this.input.qtype.isUnsigned)
      None
    else
      Some(s"Layer $fid: illegal quantization type sign")
}

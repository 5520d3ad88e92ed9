/*
 * Defines a layer whose output descriptors are its input descriptors. If no breadcrumbs are given,
 * it defaults to breadcrumbs that skip raw validation and validate quantized values. The companion
 * holds id suffixes for cast layers, and postBreadcrumbs strips one of them so the breadcrumbs
 * point back to the base id.
 */
package altair.dnn.common.model.layers

import altair.dnn.common.tensor.{TensorDesc, TensorOutInfo}

class Cast(
            id: String,
            inTensorDescs: IndexedSeq[TensorDesc] = IndexedSeq(),
            outTensorInfo: IndexedSeq[TensorOutInfo] = IndexedSeq(),
            override val breadcrumbsOpt: Option[Breadcrumbs] = None) extends Layer(id, inTensorDescs, outTensorInfo, Some(breadcrumbsOpt.getOrElse(
              Breadcrumbs(id, validateRaw = false, validateQuantized = true)))){

  override val inputNames = List("input")
  override val outputNames = List("")

  override protected def calcOutTensorDescs(): IndexedSeq[TensorDesc] = {
    // Shape and qtype pass through unchanged.
    inTensorDescs
  }


  override def clone(newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
                     newOutTensorInfo: IndexedSeq[TensorOutInfo] = outTensorInfo,
                     newId: String = id, newBreadcrumbsOpt: Option[Breadcrumbs]) = {
    new Cast(newId, newInTensorDescs, newOutTensorInfo, newBreadcrumbsOpt)
  }
}

object Cast {

  val sign_cast_suffix = "_sign_cast"
  val qtype_post_cast_suffix = "_qtype_post_cast"
  val qtype_pre_cast_suffix = "_qtype_pre_cast"

  def postBreadcrumbs(id: String) = {
    // Only one suffix is removed, and the sign-cast suffix is checked first. "conv_sign_cast" and
    // "conv_qtype_post_cast" both give "conv", while an id ending in the pre-cast suffix is kept
    // whole.
    val expectedId = if (id.endsWith(sign_cast_suffix)) {
      id.dropRight(sign_cast_suffix.length)
    } else if (id.endsWith(qtype_post_cast_suffix)) {
      id.dropRight(qtype_post_cast_suffix.length)
    } else {
      id
    }
    Breadcrumbs(expectedId, validateRaw = false, validateQuantized = true)
  }

}

package altair.dnn.common.model.layers

import altair.dnn.common.tensor.TensorOutInfo
import altair.dnn.common.tensor.TensorDesc

/**
  * The Unstack layer - to unstack a tensor with one less dim along a dim.
  * @param id
  * The node id
  * @param axis
  * The axis to unstack along.
  * @param inTensorDescs
  * The input tensor descriptions.
  * @param outTensorInfo
  * The output tensor info (ie quantization info)
  */
class Unstack(id: String,
              val axis: Int,
              inTensorDescs: IndexedSeq[TensorDesc] = IndexedSeq[TensorDesc](),
              outTensorInfo: IndexedSeq[TensorOutInfo] = IndexedSeq[TensorOutInfo](),
              override val breadcrumbsOpt: Option[Breadcrumbs] = None)
  extends Layer(id, inTensorDescs, outTensorInfo) with AxisLayer {

  /**
    * Layers define their own input names
    */
  override val inputNames: List[String] = List[String]("input")

  /**
    * outputSize - the number of output tensors.
    */
  private lazy val outputSize: Int = if (inTensorDescs.nonEmpty) {
    // The number of outputs is the input's extent along dim. For example, an extent of 5 gives
    // five outputs, and outputNames becomes "", "1", "2", "3", "4".
    inTensorDescs.head.shape(dim)
  } else {
    // With no input descriptions there is a single output, so outputNames is just List("").
    1
  }

  /**
    * Layers define their own output names
    */
  override val outputNames: List[String] = "" :: (1 until outputSize).map(_.toString).toList

  /**
    * Build the output tensor descriptions when first constructed
    */
  override protected def buildOutTensorDescs(): IndexedSeq[TensorDesc] = {
    // Without quantization info, the outputs carry no qtype. Otherwise every output takes the
    // qtype of the first entry only.
    if (outTensorInfo.isEmpty) {
      IndexedSeq.fill(outputSize)(TensorDesc(inputShape.reduceDim(dim)))
    } else {
      IndexedSeq.fill(outputSize)(TensorDesc(inputShape.reduceDim(dim), outTensorInfo.head.qtype))
    }
  }

  /**
    * Calculate the output tensor descriptions from the input tensor desc.
    */
  override protected def calcOutTensorDescs(): IndexedSeq[TensorDesc] = {
    // Output descriptions for this layer come only from buildOutTensorDescs. Calling this always
    // throws.
    throw new UnsupportedOperationException()
  }

  /**
    * Verify that the input/output shapes are defined properly for the inheriting layer
    */
  override def verifyShapes(): Option[String] = {
    // Only the axis is checked against the input shape. The output count is taken straight from
    // the input extent.
    verifyAxisInShapeRange(inputShape)
  }

  /**
    * The visualization string for this layer.
    */
  override val debugVisData: String = s"axis($axis)"

  /**
    * Override this to return a clone of the node with new input/output/id/breadcrumbs.
    * (Layers can have other params added on construction, so each layer type needs to define its own clone method)
    *
    * @param newInTensorDescs
    * The new input tensor descriptions
    * @param newOutTensorInfo
    * The new output tensor info. (ie quantization information)
    * @param newId
    * The new layer id
    * @param newBreadcrumbsOpt
    * The new breadcrumbs for the new layer. (For tracing back original node when cloning)
    * @return
    * The cloned version of this layer.
    */
  override def clone(newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
                     newOutTensorInfo: IndexedSeq[TensorOutInfo] = outTensorInfo,
                     newId: String = id,
                     newBreadcrumbsOpt: Option[Breadcrumbs]): Unstack = {
    // The axis is carried over unchanged. Use cloneWithAxis to change it.
    new Unstack(newId, axis, newInTensorDescs, newOutTensorInfo, newBreadcrumbsOpt)
  }

  /**
    * Make an exact clone of this layer but with a new axis.
    *
    * @param newAxis
    * The new axis to unstack along.
    * @param newInTensorDescs
    * The new input tensor descs.
    * @param newOutTensorInfo
    * The new output tensor info
    * @param newId
    * The new id of the new node.
    * @param newBreadcrumbsOpt
    * The breadcrumbs of where this node was cloned from.
    */
  override def cloneWithAxis(newAxis: Int,
                             newInTensorDescs: IndexedSeq[TensorDesc],
                             newOutTensorInfo: IndexedSeq[TensorOutInfo],
                             newId: String,
                             newBreadcrumbsOpt: Option[Breadcrumbs]): Unstack = {

    new Unstack(newId, newAxis, newInTensorDescs, newOutTensorInfo, newBreadcrumbsOpt)
  }
}

/*
 * Re-emits an existing Const's payload under a new qtype and optionally a new shape, deferring
 * reshaping and quantization until the tensor is read. The companion wraps the payload, picks
 * semantics and names the layer uniquely; the layer then reports one output built from its shape
 * and qtype.
 */
package altair.dnn.common.model.layers

import altair.dnn.common.loader.{DeferredTensorAdapter, TensorHolder, TensorReshaper}
import altair.dnn.common.tensor.*
import uni_extensions.common.FeSemantic.Semantics
import uni_extensions.common.Xtype

object ConstAdapter {
    /**
     * Shared by every apply call, so successive adapters of a Const named "w" get ids
     * "w_adapter0", "w_adapter1", and so on.
     */
    private var create_i = 0

    def inc_i(): Int = {
        val i = create_i
        create_i = create_i + 1
        i
    }

    def apply(c: Const, qtype: Xtype, newShapeOpt: Option[ShapeScala] = None, semanticsOpt: Option[Semantics] = None,
              quantize: Boolean = true) = {
        // recurrent Consts keep their values as they are
        def adaptQtype(tensor: Tensor): Tensor =
            // When quantization is skipped, the tensor passes through unchanged and tensor below
            // only relabels its qtype.
            if (c.recurrentValuesOpt.isEmpty && quantize)
                tensor.quantize(qtype)
            else
                tensor


        val (tensorHolder, adaptedShape) = newShapeOpt match {
            // The reshape is applied first, so adaptQtype sees the tensor in its new shape.
            case Some(newShape) => (DeferredTensorAdapter(TensorReshaper(c.payload, newShape), adaptQtype), newShape)
            case None => (DeferredTensorAdapter(c.payload, adaptQtype), c.shape)
        }
        val semantics: Semantics = semanticsOpt match
        {
            // Falls back to the source Const's first output semantics, which requires that Const
            // to have at least one TensorOutInfo.
            case None => c.outTensorInfo.head.semantics
            case Some(s) => s
        }
        // The source Const's output descriptors become this layer's input descriptors, matching
        // its single input "a".
        new ConstAdapter(c.id + "_adapter" + inc_i(), tensorHolder, adaptedShape, qtype,
            c.outTensorDescs, IndexedSeq(TensorOutInfo(qtype, semantics)))
    }
}

class ConstAdapter (id      : String,
                    val payload: TensorHolder,
                    val shape  : ShapeScala,
                    val qtype  : Xtype,
                    inTensorDescs: IndexedSeq[TensorDesc] = IndexedSeq(),
                    outTensorInfo: IndexedSeq[TensorOutInfo] = IndexedSeq()
                   ) extends Layer(id, inTensorDescs, outTensorInfo):
    override val inputNames: List[String] = List("a")
    override val outputNames: List[String] = List("")

    lazy val outputsHintedSemantics: IndexedSeq[Semantics] = outTensorInfo.map(_.semantics)

    override protected def calcOutTensorDescs() =
        IndexedSeq(TensorDesc(shape, qtype))

    lazy val out: LayerOut = outputs.head // SingleOutputLayer is assumed

    def tensor: Tensor =
        val t = payload.tensor
        // The data is reused as is and only tagged with qtype, with no conversion.
        if t.qtype != qtype then
        // force construction of "adapted" tensor with correct qtype
            Tensor(t.data, t.shape, qtype)
        else
            t

    override def clone(newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
                       newOutTensorInfo: IndexedSeq[TensorOutInfo] = outTensorInfo,
                       newId: String = id,
                       newBreadcrumbsOpt: Option[Breadcrumbs]) =
        new ConstAdapter(newId, payload, shape, qtype, newInTensorDescs, newOutTensorInfo)

package altair.dnn.common.model.layers

import altair.dnn.common.loader.{TensorHolder, PlainTensor}
import altair.dnn.common.tensor._
import uni.model.model.accuracy.{LutPerAxis, QtypePerAxis}
import uni_extensions.common.FeSemantic.Semantics
import uni_extensions.common.Xtype

/**
 * Factory methods for Const layers, which hold parameters (e.g: weights, bias)
 */
object Const:
    /**
     * No out-tensor info is passed, so the qtype consistency check in the constructor is skipped
     * for this overload.
     */
    def apply (name: String, payload: TensorHolder, shape: ShapeScala, recValues: Option[Array[Double]]): Const =
    //Const qtype is given by input and not well defined yet
        new Const(name, payload, shape, Xtype.noQtype, recValues)

    def apply(name: String,
              t: Tensor,
              ti: TensorOutInfo,
              recValues: Option[Array[Double]]): Const =
        new Const(name, new PlainTensor(t), t.shape, ti.qtype, recValues, IndexedSeq(ti))

    def apply(name: String, tensorHolder: TensorHolder, shape: ShapeScala, qType: Xtype,
              outTensorInfo: IndexedSeq[TensorOutInfo],
              recValues: Option[Array[Double]]): Const =
        new Const(name, tensorHolder, shape, qType, recValues, outTensorInfo)

/**
 * Layer that provides a constant tensor
 * @param payload tensor that will be generated
 * @param shape tensor shape
 * @param _qtype tensor qtype
 * @param recurrentValuesOpt Array of elements that will be repeated until the tensor will be filled
 */
class Const (id                      : String, val payload: TensorHolder, val shape: ShapeScala, val _qtype: Xtype,
             val recurrentValuesOpt: Option[Array[Double]],
             outTensorInfo            : IndexedSeq[TensorOutInfo] = IndexedSeq(),
             override val breadcrumbsOpt: Option[Breadcrumbs] = None) extends Layer(id, IndexedSeq(), outTensorInfo, breadcrumbsOpt):
    override val inputNames: List[Nothing] = List()
    override val outputNames: List[String] = List("")
    /**
     * Per-axis qtypes may count the axis from the end. It is turned into a non-negative index,
     * e.g. rank 4 with mlAxis -1 gives 3. Other qtypes are kept unchanged.
     */
    val qtype: Xtype =
        if ((_qtype.uniDtype.isInstanceOf[LutPerAxis] || _qtype.uniDtype.isInstanceOf[QtypePerAxis]) && _qtype.mlAxis < 0)
            _qtype.withMl(_qtype.mlAxis + shape.rank, _qtype.ml)
        else
            _qtype

    if(outTensorInfo.nonEmpty)
        // For per-axis types, sign, ml and nbits must match. The axes are compared only after both
        // are made non-negative. A differing axis is accepted when ml has at most one entry.
        if (_qtype.uniDtype.isInstanceOf[LutPerAxis] || _qtype.uniDtype.isInstanceOf[QtypePerAxis]) then
            val outQtype = outTensorInfo.head.qtype
            val qTypemlDim = if qtype.mlAxis >= 0 then qtype.mlAxis else qtype.mlAxis + shape.rank
            val outQTypemlDim = if outQtype.mlAxis >= 0 then outQtype.mlAxis else outQtype.mlAxis + shape.rank
            layerRequire((outQtype.sign == qtype.sign) && (outQtype.ml == qtype.ml) && (qTypemlDim == outQTypemlDim || qtype.ml.size <= 1) && (qtype.nbits == outQtype.nbits), s"$qtype IS DIFFERENT FROM $outQtype")
        else
            // Non-per-axis types must match the declared output qtype exactly.
            layerRequire(outTensorInfo.head.qtype == qtype, s"$qtype IS DIFFERENT FROM ${outTensorInfo.head.qtype}")


    lazy val outputsHintedSemantics: IndexedSeq[Semantics] = outTensorInfo.map(_.semantics)

    override protected def calcOutTensorDescs() =
        IndexedSeq(TensorDesc(shape, qtype))

    lazy val out: LayerOut = outputs.head // SingleOutputLayer is assumed

    /**
     * Whatever qtype the payload carries, the returned tensor always reports this layer's qtype.
     */
    def tensor: Tensor =
        val t = payload.tensor
        if t.qtype != qtype then
            // force construction of "adapted" tensor with correct qtype
            Tensor(t.data, t.shape, qtype)
        else
            t

    override def clone(newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
                       newOutTensorInfo: IndexedSeq[TensorOutInfo] = outTensorInfo,
                       newId: String = id,
                       newBreadcrumbsOpt: Option[Breadcrumbs]) =
        // The qtype passed on is the normalized one, so the clone's mlAxis is never negative.
        new Const(newId, payload, shape, qtype, recurrentValuesOpt, newOutTensorInfo, newBreadcrumbsOpt)

    /**
     * Const with the same payload as this, but with a different qtype
     *
     * @param newQtype qtype for the copy object
     * @return Const with the same payload as this, but with a different qtype
     */
    def withQtype(newQtype: Xtype) : Const =
        // Needs at least one out-tensor info; head throws on an empty sequence.
        val oti = outTensorInfo.head
        new Const(id, payload, shape, newQtype, recurrentValuesOpt, IndexedSeq(oti.copy(qtype = newQtype)), breadcrumbsOpt)

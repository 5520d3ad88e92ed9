/*
 * Describes a layer with one input and two outputs, each equal to the input shape with its last
 * dimension replaced by k; the companion object builds a signed 32-bit Xtype from an input shape's
 * size.
 */
package altair.dnn.common.model.layers
import altair.dnn.common.model.QtypeScala
import altair.dnn.common.tensor.{ShapeScala, TensorDesc, TensorOutInfo}
import uni_extensions.common.QtypeSignedness.QtypeSigned
import uni_extensions.common.Xtype

class TopK(id: String,
           val k: Int,
           val sorted: Boolean = true,
           inTensorDescs: IndexedSeq[TensorDesc] = IndexedSeq(),
           outTensorInfo: IndexedSeq[TensorOutInfo] = IndexedSeq(),
           override val breadcrumbsOpt: Option[Breadcrumbs] = None)
    extends Layer(id, inTensorDescs, outTensorInfo, breadcrumbsOpt) {

  override val inputNames: List[String] = List("")
  override val outputNames: List[String] = List("", "1")

  /**
   * Lazy, so outputs is read only on first use; index 1 matches the second output name, "1".
   */
  lazy val output1 = outputs(1)

  override def clone(newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
                     newOutTensorInfo: IndexedSeq[TensorOutInfo] = outTensorInfo,
                     newId: String = id,
                     newBreadcrumbsOpt: Option[Breadcrumbs]): TopK = {
    new TopK(newId, k, sorted, newInTensorDescs, newOutTensorInfo, newBreadcrumbsOpt)
  }

  override protected def calcOutTensorDescs(): IndexedSeq[TensorDesc] = {
    // An input shape (4, 10) with k = 3 gives (4, 3); an empty input shape gives just (k).
    val outShape = inputShape.dropRight(1) ++ IndexedSeq(k)
    IndexedSeq(TensorDesc(ShapeScala(outShape)), TensorDesc(ShapeScala(outShape)))
  }
}

object TopK {
  def indicesQuantization(inputShape: ShapeScala): Xtype =
    // The axis argument is the shape's size minus one, so a size of 4 passes 3.
    QtypeScala.xtype(QtypeSigned, IndexedSeq(math.pow(2, 31).toFloat), inputShape.size - 1, 32)
}

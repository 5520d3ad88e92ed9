/*
 * Models a graph output layer that takes input tensors, produces none and carries an ordinal. One
 * reserved ordinal marks a sync output, which the companion factory builds under a fixed name.
 */
package altair.dnn.common.model.layers

import altair.dnn.common.tensor._

import java.util.Objects

import scala.collection.immutable.IndexedSeq

class Output(id: String, val ordinal: Int,
             inTensorDescs: IndexedSeq[TensorDesc] = IndexedSeq(),
             override val breadcrumbsOpt: Option[Breadcrumbs] = None)
  extends Layer(id, inTensorDescs, IndexedSeq()) {
  /**
   * Input names come from the input count, so three input descriptors give in0, in1, in2.
   */
  override val inputNames: List[String] = inTensorDescs.zipWithIndex.map(in => "in" + in._2).toList
  override val outputNames: Nil.type = Nil

  /**
   * The generated input names are hashed along with id and ordinal, so input count takes part in
   * the hash.
   */
  override def hashCode(): Int = Objects.hash(id, ordinal, inputNames)

  override protected def calcOutTensorDescs(): IndexedSeq[TensorDesc] = IndexedSeq()

  override def clone(newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
             newOutTensorInfo: IndexedSeq[TensorOutInfo] = outTensorInfo, newId: String = id, newBreadcrumbsOpt: Option[Breadcrumbs]): Output = {
    // A clone must stay without outputs, so any non-empty out tensor info fails this requirement.
    layerRequire(newOutTensorInfo.size == 0, s"Output layer cannot have output tensor info, output layer ${id} " +
      s"cannot be cloned with tensorOutInfo of size=${newOutTensorInfo.size}")
    new Output(newId, ordinal, newInTensorDescs, newBreadcrumbsOpt)
  }

  def isOutputSync(): Boolean = {
    return ordinal == Output.OUTPUT_SYNC_ORDINAL
  }
}

object Output {
  val OUTPUT_SYNC_ORDINAL = -2
  val OUTPUT_SYNC_NAME = "output_sync"
  def createOutputSync(inTensorDescs: IndexedSeq[TensorDesc] = IndexedSeq()): Output = {
    new Output(OUTPUT_SYNC_NAME, OUTPUT_SYNC_ORDINAL, inTensorDescs, None)
  }
}

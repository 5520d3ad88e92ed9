/*
 * Flags layers that need scratch space and supplies helpers to name scratch and fake placeholders,
 * build them, and find a layer's scratch tensor. Every placeholder is a DevNull with a fixed
 * one-axis 128-element descriptor, wrapped in a SingletonFln. scratchTensorId walks from a Fln or
 * SingletonFln down to the single layer flagged with hasScratch.
 */
package altair.dnn.common.model.layers

import altair.dnn.common.model.net.{Fln, SingletonFln}
import altair.dnn.common.tensor._
import execution_model.{ScratchHandler, TensorId}
import uni_extensions.common.FeSemantic.{SCRATCH, Semantics}
import uni_extensions.common.Xtype.noQtype
import uni_extensions.common.Xtype

trait Scratch extends Layer {
  /**
   * scratchTensorId checks this flag to decide where the scratch tensor lives.
   */
  override val hasScratch = true
}

object Scratch {
  val defaultScratchSize = 128
  val defaultScratchShape: IndexedSeq[Int] = IndexedSeq(defaultScratchSize)
  val defaultScratchTensorDesc = TensorDesc(ShapeScala(defaultScratchSize))
  val defaultScratchOutInfo: IndexedSeq[TensorOutInfo] = IndexedSeq(TensorOutInfo(noQtype, Semantics.of(SCRATCH)))
  val defaultScratchXType: IndexedSeq[Xtype] = IndexedSeq(noQtype)
  val scratchLoId = "scratch"
  def scratchNamer(srcId: String) : String = ScratchHandler.scratchNamer(srcId)
  /**
   * Example: fakeFln for output index 0 of layer "conv1" gets the id "Fake_of_conv1:0".
   */
  def fakeNamer(srcId: String): String = s"Fake_of_$srcId"
  def scratchFln(l : Fln): SingletonFln = {
    val id = scratchNamer(l.id)
    SingletonFln(new DevNull(id, true, IndexedSeq(defaultScratchTensorDesc)), id)
  }
  def fakeFln(l: LayerOut): SingletonFln = {
    val id = fakeNamer(s"${l.id}:${l.index}")
    SingletonFln(new DevNull(id, false, IndexedSeq(defaultScratchTensorDesc)), id)
  }
  /**
   * Gives the same id scratchFln would build, without creating the layer.
   */
  def scratchFlnId(l : Fln): String = scratchNamer(l.id)
  def scratchLo(l : Layer) : SimpleLayerOut = {
    // The index equals the current output count, so with two existing outputs the scratch output
    // takes index 2.
    val index = l.outputs.size
    new SimpleLayerOut(l, index, scratchLoId, defaultScratchTensorDesc)
  }
  private def getDevNullTID(layer: Layer): TensorId =
    // Uses the same position that scratchLo assigns for the layer's current outputs.
    new TensorId(layer.id, layer.outputs.size)
  def scratchTensorId(layer: Layer): TensorId = layer match {
    case l: Fln =>
      // Exactly one scratch layer is required; zero or several throw.
      val layers = l.nodesByOrder.filter(_.hasScratch)
      if (layers.size == 1)
        scratchTensorId(layers.head)
      else throw new RuntimeException(s"did not find scratch layer in ${layer.id} for Tid")
    case n: SingletonFln =>
      if (n.layer.hasScratch)
        scratchTensorId(n.layer)
      else throw new RuntimeException(s"did not find scratch layer in ${layer.id} for Tid")
    case _ =>
      if (layer.hasScratch)
        getDevNullTID(layer)
      else
        throw new RuntimeException(s"did not find scratch layer in ${layer.id} for Tid")
  }
}

package altair.dnn.common.model.layers

import altair.dnn.common.model.math.ShapesMath
import altair.dnn.common.tensor.{ShapeScala, TensorDesc}
import altair.dnn.common.serialization.unimodel.UniModelSupport

trait BroadcastingSupportLayer {
  this: Layer =>

  protected def calcShape(): IndexedSeq[TensorDesc] = {
    val (shape0, shape1) = ShapesMath.equalShapesRanks(inShapes(0), inShapes(1))
    // the lengths of the shapes are equal now
    val outShape = ShapeScala(shape0.zip(shape1).map(t => Math.max(t._1, t._2)))
    // we take the first input's qtype as the qtype of out, unless it doesn't match the out shape
    val qtp = {
      // shift the ml axis by the number of dims added when equalizing the ranks
      val mlDiff = shape0.rank - inShapes(0).rank
      val in0Qtype =
        if (mlDiff == 0) {
          inTensorDescs.head.qtype
        } else {
          val it = inTensorDescs.head.qtype
          it.withMl(it.mlAxis + mlDiff, it.ml)
        }
      if (in0Qtype.matchesShape(UniModelSupport.shapeToUni(outShape))) {
        in0Qtype
      } else {
        // If the input's qtype doesn't fit the broadcast shape, the preset output qtype is used.
        outTensorInfo.head.qtype
      }
    }
    IndexedSeq(TensorDesc(outShape, qtp))
  }

  override def verifyShapes(): Option[String] = {
    val (inShape0, inShape1) = ShapesMath.equalShapesRanks(this.inShapes(0), this.inShapes(1))

    if (!inShape0.zip(inShape1).forall(aligned_dims => aligned_dims._1 == 1 || aligned_dims._2  == 1 || aligned_dims._1 == aligned_dims._2)) {
      Some(s"Layer $fid: Input shapes ${this.inShapes(0)} and ${this.inShapes(1)} are not compatible, cannot broadcast")
    } else {
      None
    }
  }
}

/*
 * Describes a matrix-multiply layer: the companion object reshapes the two raw input shapes into
 * 2D operands, and the class uses that pair to check compatibility and derive the output
 * descriptor. The pair is computed lazily on first use of aShape or bShape, so verifyShapes and
 * calcOutTensorDescs see the same normalized shapes. Construction rejects any transpose request.
 */
package altair.dnn.common.model.layers

import altair.dnn.common.tensor.{ShapeScala, TensorDesc, TensorOutInfo}
import altair.dnn.common.errors.{ConversionErrorMessage, DnnRequire}
import uni_extensions.logging.LoggingKt.Logger

object MatMul {
  private def completeATo2D(shape: ShapeScala): ShapeScala = {
    // weights shape can be (1 x n X m) or (n X m) or (m), while inputs are (1 X Seqlen X m)
    val s = shape.removeLeadingOnes()
    // A single remaining dim m becomes the row vector (1, m); any other rank is returned
    // unchanged, so a leftover 3D shape fails the 2D check in verifyShapes.
    if (s.size == 1) {
      ShapeScala(IndexedSeq(1) ++ s)
    } else {
      s
    }
  }

  private def completeBTo2D(shapeA: ShapeScala, shapeB: ShapeScala): ShapeScala = {
    val sb = shapeB.removeLeadingOnes()
    val bLead = sb.head
    // A non-2D B is shaped against the raw A's last dim. With A=(1,5,4) and B=(4), 4 equals bLead,
    // so B becomes the column (4,1). If A ends in 1, B becomes the row (1,4); that case is tried
    // first.
    if (sb.size == 2) return sb
    shapeA.last match {
      case 1 => ShapeScala(IndexedSeq(1) ++ sb)
      case `bLead` => ShapeScala(sb ++ IndexedSeq(1))
      case _ => Logger.warn(
        s"Matmul got incompatible input dims, got A:$shapeA and B:$shapeB." +
          s"A's last dim should be equal to B's first.")
        // The original B is returned so verifyShapes can reject it.
        shapeB
    }
  }

  def fixShapes(shapeA: ShapeScala, shapeB: ShapeScala): (ShapeScala, ShapeScala) = {
    // shapeA should be 2D
    (completeATo2D(shapeA), completeBTo2D(shapeA, shapeB))
  }
}

class MatMul(id: String,
             val transposeA: Boolean = false,
             val transposeB: Boolean = false,
             inTensorDescs: IndexedSeq[TensorDesc] = IndexedSeq.empty,
             outTensorInfo: IndexedSeq[TensorOutInfo] = IndexedSeq.empty,
             override val breadcrumbsOpt: Option[Breadcrumbs] = None)
  extends Layer(id, inTensorDescs, outTensorInfo, breadcrumbsOpt) with Scratch {

  DnnRequire(!transposeA && !transposeB, new ConversionErrorMessage(s"Illegal parameters for Layer MatMul: transpose is not supported. " +
    s"got: transposeA: $transposeA, transposeB: $transposeB. while expecting false.")
  )

  override val inputNames = List("a", "b")
  lazy val i0Shape: ShapeScala = inputShape
  lazy val i1Shape: ShapeScala = this.inputs(1).shape
  lazy val input0 = input
  lazy val input1 = this.inputs(1)
  // allow for 3D input when the first dim is one, treat is as 2D
  lazy val (aShape, bShape) = MatMul.fixShapes(input0.shape, input1.shape)
  /**
   * Checks the raw input ranks, so a leading 1 removed during shape fixing is restored on the
   * output.
   */
  lazy val hasBatchAxis: Boolean = inputShape.size == 3 || i1Shape.size==3

  override protected def calcOutTensorDescs(): IndexedSeq[TensorDesc] = {
    // For aShape (5,4) and bShape (4,1) this gives (5,1), or (1,5,1) with a batch axis. The
    // element type comes from the first input.
    val matMulShape: ShapeScala = ShapeScala(IndexedSeq(aShape.head, bShape.last))
    // return shape with 1 batch dimension
    val shape = if (hasBatchAxis) ShapeScala(IndexedSeq(1) ++ matMulShape) else matMulShape
    IndexedSeq(TensorDesc(shape, inTensorDescs.head.qtype))
  }

  /**
   * Returns an error message, or None when both operands are 2D and A's last dim equals B's first.
   */
  override def verifyShapes(): Option[String] = {
    if (aShape.size != 2 || bShape.size != 2) {
      return Some(s"Matmul got illegal input dims, got a:$aShape and b:$bShape." + s"expected 2D only")
    }
    if (aShape.last != bShape.head) {
      return Some(s"Matmul got incompatible input dims, got a:$aShape and b:$bShape."+
        s"A's last dim should be equal to B's first.")
    }
    None
  }

  override def clone(newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
                     newOutTensorInfo: IndexedSeq[TensorOutInfo] = outTensorInfo,
                     newId: String = id, newBreadcrumbsOpt: Option[Breadcrumbs]): MatMul = {
    // Keeps the transpose flags; only the descriptors, id and breadcrumbs change.
    new MatMul(id=newId,transposeA = transposeA, transposeB = transposeB, inTensorDescs = newInTensorDescs,
      outTensorInfo= newOutTensorInfo, breadcrumbsOpt = newBreadcrumbsOpt)
  }

  override val outputNames = List("")
}

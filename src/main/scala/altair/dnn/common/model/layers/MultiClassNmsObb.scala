/*
 * Describes a non-maximum-suppression layer over oriented boxes, with three inputs (boxes, scores,
 * angles), five outputs and its thresholds, box limits and clip window as fixed parameters. Input
 * positions come from the companion's index constants and are checked by verifyShapes.
 * calcOutTensorDescs sizes every output from maxTotalBoxes and adds a leading axis of 1 when
 * hasBatchAxis holds. The companion also has a throwing variant of the shape check for callers
 * that hold bare shapes.
 */
package altair.dnn.common.model.layers

import altair.dnn.common.tensor.{ShapeScala, TensorDesc, TensorOutInfo}
import altair.dnn.common.tiling.model.Global
import uni_extensions.common.FeSemantic.Semantics
import uni_extensions.common.FeSemantic._

import collection.immutable.IndexedSeq

class MultiClassNmsObb(
                        id: String,
                        val scoreThd: Double,
                        val maxClassBoxes: Int,
                        val maxTotalBoxes: Int,
                        val clipWindow: List[Double],
                        val iouThd: Double,
                        inTensorDescs: IndexedSeq[TensorDesc] = IndexedSeq.empty,
                        outTensorInfo: IndexedSeq[TensorOutInfo] = IndexedSeq.empty,
                        override val breadcrumbsOpt: Option[Breadcrumbs] = None,
                      ) extends Layer(id, inTensorDescs, outTensorInfo) with Global with Scratch {

  private val scoresSemantics = Semantics.of(BOXES, CLASSES)
  private val boxesSemantics = Semantics.of(BOXES, CHANNELS)
  private val anglesSemantics = Semantics.of(BOXES, UNPROVIDED)

  /**
   * The order here matches inputNames and boxesIdx, scoresIdx and anglesIdx, so each input is
   * checked against the semantics at its own position.
   */
  override lazy val inputsExpectedSemantics: IndexedSeq[Semantics] =
    IndexedSeq(boxesSemantics, scoresSemantics, anglesSemantics)
  override val inputNames: List[String] = List("boxes", "scores", "angles")

  /**
   * Names pair by position with the descriptors from calcOutTensorDescs: the unnamed first output
   * is boxes, then scores, classes, angles and the detection count.
   */
  override val outputNames: List[String] = List("", "1", "2", "3", "4")
  override val debugVisData: String =
    s"scoreThd(${scoreThd}) maxClassBoxes(${maxClassBoxes}) maxTotalBoxes(${maxTotalBoxes})" +
      s" clipWindow(${clipWindow.mkString(",")}) iouThd(${iouThd})"

  /**
   * True only when boxes, scores and angles have rank 4, 3 and 3; any other combination yields the
   * unbatched output shapes.
   */
  lazy val hasBatchAxis: Boolean =
    inShapes(MultiClassNmsObb.boxesIdx).size == 4 &&
      inShapes(MultiClassNmsObb.scoresIdx).size == 3 &&
      inShapes(MultiClassNmsObb.anglesIdx).size == 3

  override def verifyShapes(): Option[String] = {
    val boxesShape = inShapes(MultiClassNmsObb.boxesIdx)
    val scoresShape = inShapes(MultiClassNmsObb.scoresIdx)
    val anglesShape = inShapes(MultiClassNmsObb.anglesIdx)
    // Every failed check appends its message, so one call reports all problems at once. The last
    // check tests the size first, so boxesShape(2) is read only on rank 3 or more. Example: boxes
    // (1000,1,4), scores (1000,80) and angles (1000,1) give an empty string, while boxes
    // (1000,1,5) add only the last message.
    val msg =
      (if (boxesShape.size != 3) s"${id} - boxes shape expected to have 3 dimensions, instead got: ${boxesShape}" else "") +
        (if (scoresShape.size != 2) s"${id} - scores shape expected to have 2 dimensions, instead got: ${scoresShape}" else "") +
        (if (anglesShape.size != 2) s"${id} - angles shape expected to have 2 dimensions, instead got: ${anglesShape}" else "") +
        (if ((boxesShape.head == scoresShape.head) && (boxesShape.head == anglesShape.head)) ""
         else s"${id} - scores shape 1st dim, boxes shape 1st dim and angles shape 1st dim expected to be equal, instead: ${scoresShape.head}, ${boxesShape.head}, ${anglesShape.head}") +
        (if (boxesShape.size >= 3 && boxesShape(2) != 4) s"${id} - boxes shape 3rd dim is expected to be equal 4, instead ${boxesShape}" else "")
    if (msg.isEmpty) None else Some(msg)
  }

  //order is defined by outputNames
  override protected def calcOutTensorDescs(): IndexedSeq[TensorDesc] = {
    // With maxTotalBoxes 100 and a batch axis, outputs are (1,100,4), then (1,100) three times,
    // then (1,1); without it they are (100,4), (100) three times and (1).
    val boxesShape =
      if (hasBatchAxis) TensorDesc(ShapeScala(IndexedSeq(1, maxTotalBoxes, 4)))
      else TensorDesc(ShapeScala(IndexedSeq(maxTotalBoxes, 4)))

    val scoresShape =
      if (hasBatchAxis) TensorDesc(ShapeScala(1, maxTotalBoxes))
      else TensorDesc(ShapeScala(maxTotalBoxes))
    val classesShape =
      if (hasBatchAxis) TensorDesc(ShapeScala(1, maxTotalBoxes))
      else TensorDesc(ShapeScala(maxTotalBoxes))

    val anglesShape =
      if (hasBatchAxis) TensorDesc(ShapeScala(1, maxTotalBoxes))
      else TensorDesc(ShapeScala(maxTotalBoxes))

    val numOfDetections =
      if (hasBatchAxis) TensorDesc(ShapeScala(IndexedSeq(1, 1)))
      else TensorDesc(ShapeScala(IndexedSeq(1)))

    IndexedSeq(boxesShape, scoresShape, classesShape, anglesShape, numOfDetections) //order is defined by outputNames
  }

  /**
   * The NMS parameters carry over unchanged, and newBreadcrumbsOpt has no default, so every caller
   * must pass it.
   */
  override def clone(
                      newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
                      newOutTensorInfo: IndexedSeq[TensorOutInfo] = outTensorInfo,
                      newId: String = id,
                      newBreadcrumbsOpt: Option[Breadcrumbs],
                    ): MultiClassNmsObb =
    new MultiClassNmsObb(
      newId,
      scoreThd,
      maxClassBoxes,
      maxTotalBoxes,
      clipWindow,
      iouThd,
      newInTensorDescs,
      newOutTensorInfo,
      newBreadcrumbsOpt,
    )
}

object MultiClassNmsObb {
  /**
   * boxesIdx, scoresIdx and anglesIdx address inputs, while classesIdx and n_detectionsIdx match
   * positions in the list returned by calcOutTensorDescs.
   */
  val boxesIdx = 0
  val scoresIdx = 1
  val anglesIdx = 2
  val classesIdx = 2
  val n_detectionsIdx = 4

  /**
   * Runs the same checks as the instance method, but throws IllegalArgumentException at the first
   * failing require instead of collecting messages. The rank check runs first, so boxesShape(2) is
   * in range when reached.
   */
  def verifyShapes(id: String, boxesShape: ShapeScala, scoresShape: ShapeScala, anglesShape: ShapeScala): Unit = {
    require(boxesShape.size == 3, s"${id} - boxes shape expected to have 3 dimensions, instead got: ${boxesShape}")
    require(scoresShape.size == 2, s"${id} - scores shape expected to have 2 dimensions, instead got: ${scoresShape}")
    require(anglesShape.size == 2, s"${id} - angles shape expected to have 2 dimensions, instead got: ${anglesShape}")

    require(
      (boxesShape.head == scoresShape.head && boxesShape.head == anglesShape.head),
      s"${id} - scores shape 1st dim, boxes shape 1st dim and angles shape 1st expected to be equal, instead: ${scoresShape.head}, ${boxesShape.head}, ${anglesShape.head}",
    )
    require(
      boxesShape(2) == 4,
      s"${id} - boxes shape 3rd dim is expected to be equal 4, instead ${boxesShape}",
    )
  }
}

/*
 * Describes a multi-class non-maximum-suppression layer: it stores the score and IoU thresholds,
 * per-class and total box limits and a clip window, checks the boxes and scores input shapes, and
 * derives five fixed-size output descriptors from maxTotalBoxes. The shape check exists twice: the
 * companion's version throws on the first broken rule, while the layer's override collects
 * messages into an Option. The index constants give the positions of the two inputs and the five
 * outputs.
 */
package altair.dnn.common.model.layers

import altair.dnn.common.tensor.{ShapeScala, TensorDesc, TensorOutInfo}
import altair.dnn.common.tiling.model.Global
import uni_extensions.common.FeSemantic.{BOXES, CHANNELS, CLASSES, Semantics}

object MultiClassNms {
  /**
   * Each require throws IllegalArgumentException with the id-prefixed message, so checking stops
   * at the first broken rule.
   */
  def verifyShapes(id: String, boxesShape: ShapeScala, scoresShape: ShapeScala): Unit = {
    require(boxesShape.size == 3,
            s"$id - boxes shape expected to have 3 dimensions, instead got: $boxesShape")
    require(scoresShape.size == 2,
            s"$id - scores shape expected to have 2 dimensions, instead got: $scoresShape")
    require(
        boxesShape.head == scoresShape.head,
        s"$id - scores shape 1st dim and boxes shape 1st dim expected to be equal, instead: ${scoresShape.head} <> ${boxesShape.head}"
    )
    require(boxesShape(2) == 4,
            s"$id - boxes shape 3rd dix is expected to be equal 4, instead $boxesShape")
  }
  /**
   * Output order matches calcOutTensorDescs; boxesIdx and scoresIdx also index the two inputs.
   */
  val boxesIdx = 0
  val scoresIdx = 1
  val classesIdx = 2
  val indicesIdx = 3
  val n_detectionsIdx = 4
}

class MultiClassNms(id: String,
                    val scoreThd: Double,
                    val maxClassBoxes: Int,
                    val maxTotalBoxes: Int,
                    val clipWindow: List[Double],
                    val iouThd: Double,
                    inTensorDescs: IndexedSeq[TensorDesc] = IndexedSeq(),
                    outTensorInfo: IndexedSeq[TensorOutInfo] = IndexedSeq(),
                    override val breadcrumbsOpt: Option[Breadcrumbs] = None)
    extends Layer(id, inTensorDescs, outTensorInfo)
    with Global
    with Scratch {

  import MultiClassNms._

  /**
   * Copies every suppression parameter unchanged and replaces only the descriptors, id and
   * breadcrumbs.
   */
  override def clone(newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
                     newOutTensorInfo: IndexedSeq[TensorOutInfo] = outTensorInfo,
                     newId: String = id,
                     newBreadcrumbsOpt: Option[Breadcrumbs]) =
    new MultiClassNms(
        newId,
        scoreThd,
        maxClassBoxes,
        maxTotalBoxes,
        clipWindow,
        iouThd,
        newInTensorDescs,
        newOutTensorInfo,
        newBreadcrumbsOpt
    )

  private val scoresSemantics =
    Semantics.of(BOXES, CLASSES)
  private val boxesSemantics = Semantics.of(BOXES, CHANNELS)
  /**
   * Order must match boxesIdx and scoresIdx, so boxes come first and scores second.
   */
  override lazy val inputsExpectedSemantics = IndexedSeq(boxesSemantics, scoresSemantics)

  /**
   * True only when boxes has four dimensions and scores has three; any other combination counts as
   * unbatched.
   */
  lazy val hasBatchAxis =
    inShapes(MultiClassNms.boxesIdx).size == 4 && inShapes(MultiClassNms.scoresIdx).size == 3

  /**
   * Unlike the companion version, this never throws on a rank mismatch and reports every failing
   * rule, joined into one string.
   */
  override def verifyShapes(): Option[String] = {

    val boxesShape = inShapes(boxesIdx)
    val scoresShape = inShapes(scoresIdx)
    var msg = ""

    if (boxesShape.size != 3)
      msg += s"$id - boxes shape expected to have 3 dimensions, instead got: $boxesShape"
    if (scoresShape.size != 2)
      msg += s"$id - scores shape expected to have 2 dimensions, instead got: $scoresShape"
    if (boxesShape.head != scoresShape.head)
      msg += s"$id - scores shape 1st dim and boxes shape 1st dim expected to be equal, instead: ${scoresShape.head} <> ${boxesShape.head}"
    // The size guard keeps boxesShape(2) from indexing past the end of a shape with fewer than
    // three dimensions.
    if (boxesShape.size >= 3 && boxesShape(2) != 4)
      msg += s"$id - boxes shape 3rd dix is expected to be equal 4, instead $boxesShape"

    if (msg.isEmpty) None else Some(msg)

  }

  override val inputNames: List[String] = List("boxes", "scores")
  override val outputNames: List[String] = List("", "1", "2", "3", "4")
  /**
   * With maxTotalBoxes = 100 and no batch axis this gives (100,4), (100), (100), (100) and (1).
   * With a batch axis each shape gains a leading 1, for example (1,100,4) and (1,1).
   */
  override protected def calcOutTensorDescs(): IndexedSeq[TensorDesc] = {
    val boxesShape =
      if (hasBatchAxis) TensorDesc(ShapeScala(IndexedSeq(1, maxTotalBoxes, 4)))
      else TensorDesc(ShapeScala(IndexedSeq(maxTotalBoxes, 4)))
    val scoresShape =
      if (hasBatchAxis) TensorDesc(ShapeScala(1, maxTotalBoxes))
      else TensorDesc(ShapeScala(maxTotalBoxes))
    val classesShape =
      if (hasBatchAxis) TensorDesc(ShapeScala(1, maxTotalBoxes))
      else TensorDesc(ShapeScala(maxTotalBoxes))
    val numOfDetections =
      if (hasBatchAxis) TensorDesc(ShapeScala(IndexedSeq(1, 1)))
      else TensorDesc(ShapeScala(IndexedSeq(1)))
    val indicesShape =
      if (hasBatchAxis) TensorDesc(ShapeScala(IndexedSeq(1, maxTotalBoxes)))
      else TensorDesc(ShapeScala(IndexedSeq(maxTotalBoxes)))

    // Indices come before the detection count here, following indicesIdx = 3 and n_detectionsIdx =
    // 4.
    IndexedSeq(boxesShape, scoresShape, classesShape, indicesShape, numOfDetections)
  }
  /**
   * Joins the layer parameters into one line, with the clip window comma-separated.
   */
  override val debugVisData: String =
    s"scoreThd($scoreThd) maxClassBoxes($maxClassBoxes) maxTotalBoxes($maxTotalBoxes) clipWindow(${clipWindow
      .mkString(",")}) iouThd($iouThd)"
}

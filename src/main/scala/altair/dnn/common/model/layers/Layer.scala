/*
 * Models a network layer whose output tensor descriptors are derived lazily from a subclass's
 * calculation plus per-output quantization info, and wraps inputs and outputs as LayerIn and
 * LayerOut objects that point back to the layer. Breadcrumbs converts validation metadata to and
 * from FeBreadcrumbs. Derived values such as shapes, qtypes and ports are lazy vals computed on
 * first use, so a changed layer is made through clone, whose new instance computes them afresh.
 * equalsToOtherNode compares two layers field by field and content by content through a
 * NetComparator.
 */
package altair.dnn.common.model.layers

import altair.dnn.common.errors.{ConversionErrorMessage, DnnRequire}
import altair.dnn.common.model.base.Identifiable
import altair.dnn.common.model.net.LayerNet
import altair.dnn.common.tensor.{ShapeScala, TensorDesc, TensorOutInfo}
import altair.dnn.common.util.NetComparator
import uni.model.model.accuracy.{Dfloat, Dtype}
import uni_extensions.common.FeSemantic.{NoSemantics, Semantics}
import uni_extensions.common.{FeBreadcrumbs, FeSemantic, Xtype}
import uni_extensions.logging.LoggingKt.Logger

object Breadcrumbs {
  def apply(feBreadcrumbs: FeBreadcrumbs): Breadcrumbs =
    Breadcrumbs(
      feBreadcrumbs.id,
      feBreadcrumbs.validateRaw,
      feBreadcrumbs.validateQuantized
    )

  /**
   * Yields None when the argument equals FeBreadcrumbs.empty, so that value becomes "no
   * breadcrumbs" rather than a stored one.
   */
  def option(feBreadcrumbs: FeBreadcrumbs): Option[Breadcrumbs] =
    if (FeBreadcrumbs.empty == feBreadcrumbs)
      None
    else
      Some(Breadcrumbs(feBreadcrumbs.id, feBreadcrumbs.validateRaw, feBreadcrumbs.validateQuantized))
}

case class Breadcrumbs(expectedId: String,
                       validateRaw: Boolean,
                       validateQuantized: Boolean) {
  def toFeBreadcrumbs: FeBreadcrumbs = new FeBreadcrumbs(
    expectedId,
    validateRaw,
    validateQuantized
  )
}

abstract class Layer(override val id: String,
                     val inTensorDescs: IndexedSeq[TensorDesc],
                     val outTensorInfo: IndexedSeq[TensorOutInfo],
                     val breadcrumbsOpt: Option[Breadcrumbs] = Option.empty) extends Identifiable {
  /**
   * Taken from the runtime subclass, so kind, fid and toString name the concrete layer type.
   */
  val kind: String = getClass.getSimpleName
  val fid: String = s"$kind: $id"

  /**
   * With no breadcrumbs given, defaults to the layer's own id with both validations enabled.
   */
  final lazy val breadcrumbs: Breadcrumbs = breadcrumbsOpt.getOrElse(Breadcrumbs(id, validateRaw = true, validateQuantized = true))

  final lazy val inShapes: IndexedSeq[ShapeScala] = {
    inTensorDescs.map(_.shape)
  }

  /**
   * Reads the first input shape, so it throws on a layer with no inputs, unlike inQtype, which
   * falls back to noQtype.
   */
  final lazy val inputShape: ShapeScala = {
    inShapes.head
  }

  final lazy val inQtypes: IndexedSeq[Xtype] = {
    inTensorDescs.map(_.qtype)
  }

  final lazy val inQtype: Xtype = if (inQtypes.nonEmpty) inQtypes.head else Xtype.noQtype

  final lazy val outTensorDescs: IndexedSeq[TensorDesc] = buildOutTensorDescs()

  final lazy val outShapes: IndexedSeq[ShapeScala] = {
    outTensorDescs.map(_.shape)
  }

  final lazy val outShape: ShapeScala = {
    outShapes.head
  }

  final lazy val outQtypes: IndexedSeq[Xtype] = {
    outTensorDescs.map(_.qtype)
  }

  final lazy val outSemantics: IndexedSeq[Semantics] = {
    outTensorDescs.map(_ => NoSemantics)
  }

  /**
   * The subclass hook giving output shapes; its qtypes are discarded by buildOutTensorDescs, which
   * takes them from outTensorInfo.
   */
  protected def calcOutTensorDescs(): IndexedSeq[TensorDesc]

  protected def buildOutTensorDescs(): IndexedSeq[TensorDesc] = {
    /* Calculates the output tensors based on the layer's logic (type) and the input tensors */
    val layerCalculatedTensorDesc: IndexedSeq[TensorDesc] = calcOutTensorDescs()
    val shapes = layerCalculatedTensorDesc.map(x => x.shape)
    // Outputs may outnumber outTensorInfo entries but not the reverse.
    layerRequire(shapes.size >= outTensorInfo.size, s"out shapes size = ${shapes.size} is smaller than outTensorInfo size = ${outTensorInfo.size}")
    val missingShapes: IndexedSeq[Int] = IndexedSeq()
    val missingOutQtypes: TensorOutInfo = new TensorOutInfo(Xtype.noQtype, FeSemantic.Semantics.of(FeSemantic.UNKNOWN))
    // zipAll pads outTensorInfo with a noQtype entry, so with 3 calculated shapes and 2 infos the
    // third descriptor gets Xtype.noQtype.
    shapes.zipAll(outTensorInfo, missingShapes, missingOutQtypes).map { case (s, ti) =>
      new TensorDesc(ShapeScala(s), ti.qtype)
    }
  }

  def clone(newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
            newOutTensorInfo: IndexedSeq[TensorOutInfo] = outTensorInfo,
            newId: String = id,
            newBreadcrumbsOpt: Option[Breadcrumbs] = breadcrumbsOpt): Layer

  /**
   * Keeps inputs, output info and id, swapping only the breadcrumbs.
   */
  def cloneWithBread(newBreadcrumbsOpt: Option[Breadcrumbs] = breadcrumbsOpt): Layer =
    clone(inTensorDescs, outTensorInfo, id, newBreadcrumbsOpt)

  /**
   * Builds a new layer over new inputs, so all lazy values derived from them are recomputed on the
   * copy.
   */
  def refresh(newInTensorDescs: IndexedSeq[TensorDesc]): Layer =
    clone(newInTensorDescs = newInTensorDescs)

  def verifyShapes(): Option[String] = Option.empty[String]

  def verifyQuantization(): Option[String] = Option.empty[String]

  def inputNames: List[String]
  def outputNames: List[String]
  val hasScratch: Boolean = false

  /**
   * One NoSemantics per input name; a subclass overriding this must keep the count equal to
   * inputNames or inputs fails its check.
   */
  protected lazy val inputsExpectedSemantics: IndexedSeq[FeSemantic.Semantics] =
    inputNames.indices.map(_ => FeSemantic.NoSemantics)

  private def getInputExpectedSemantics(index: Int): FeSemantic.Semantics = inputsExpectedSemantics(index)

  lazy val inputs: IndexedSeq[LayerIn] = {
    requireNofInputsExpectedSemantics()
    // zip stops at the shorter of inputNames and inTensorDescs, so unmatched names or descriptors
    // yield no LayerIn; each kept input carries its position as index.
    inputNames.zipWithIndex
      .zip(inTensorDescs)
      // Takes inputs index from input. Calculates the expected semantics for this input.
      .map { case ((name, i), tensorDesc) => (name, i, tensorDesc, getInputExpectedSemantics(i)) }
      .map((createLayerIn _).tupled).toIndexedSeq
  }

  private def requireNofInputsExpectedSemantics(): Unit = {
    val nofExpectedSemantics = inputsExpectedSemantics.size
    val nofInputs = inputNames.size
    layerRequire(nofExpectedSemantics == nofInputs,
      s"inputs don't have the same amount as expected Semantics. nof inputs: $nofInputs, while nof expected semantics: $nofExpectedSemantics")
  }

  private def createLayerIn(inputName: String,
                            index: Int,
                            tensorDesc: TensorDesc,
                            inputExpectedSemantics: FeSemantic.Semantics): LayerIn = {
    LayerIn(this, index, inputName, tensorDesc, inputExpectedSemantics)
  }

  lazy val outputs: IndexedSeq[LayerOut] = {
    // Like inputs, the zip drops outputs beyond the shorter of outputNames and outTensorDescs.
    outputNames.zipWithIndex
      .zip(outTensorDescs)
      .map { case ((name, i), tensorDesc) => (name, i, tensorDesc) }
      .map((createLayerOut _).tupled).toIndexedSeq
  }

  private def createLayerOut(outputName: String,
                             index: Int,
                             tensorDesc: TensorDesc): LayerOut =
    LayerOut(this, index, outputName, tensorDesc)

  lazy val core: LayerCore = new LayerCore(this)

  /**
   * Equal only for the same runtime class and id; other fields are not compared.
   */
  def idIdentical(other: Any): Boolean =
    getClass == other.getClass && id == other.asInstanceOf[Layer].id

  /**
   * Unlike outputs, which tolerates a count mismatch, this requires exactly as many descriptors as
   * output names before taking the first.
   */
  lazy val outTensorDesc: TensorDesc = {
    layerRequire(outTensorDescs.size == outputNames.size,
      s"names/outTensorDesc size mismatch on $id (names=${outputNames.size} != tensorDescs=${outTensorDescs.size})")

    outTensorDescs.head
  }

  lazy val input: LayerIn = inputs.head
  lazy val output: LayerOut = outputs.head

  override def toString: String = s"$kind: $id"

  val debugVisData: String = ""

  /**
   * Prefixes every failure message with fid, e.g. "Conv: c1: ...".
   */
  protected def layerRequire(cond: Boolean, msg: String): Unit =
    DnnRequire.apply(cond, new ConversionErrorMessage(s"$fid: $msg"))

  /**
   * Falls back to Dfloat(8) when the layer has no output info.
   */
  def outDtype: Dtype =
    if (outTensorInfo.nonEmpty)
      outTensorInfo.head.qtype.uniDtype
    else
      new Dfloat(8)

  /**
   * Any index outside outTensorInfo, negative included, gets the same Dfloat(8) fallback.
   */
  def outDtype(i: Int): Dtype =
    if (i >= 0 && i < outTensorInfo.size)
      outTensorInfo(i).qtype.uniDtype
    else
      new Dfloat(8)


  def equalsToOtherNode(that: Layer, comparator: NetComparator): Boolean = {
    val a = this
    val b = that
    // outShape reads the first output shape, so its comparison is left out for Output and DevNull
    // layers.
    val testOut = !a.isInstanceOf[Output] && !a.isInstanceOf[DevNull]
    val fieldComparisons =
      List(
        (a.id, b.id, "id"),
        (a.kind, b.kind, "kind"),
        (a.breadcrumbs, b.breadcrumbs, "breadcrumbs"),
        (a.outTensorDescs.map(_.shape), b.outTensorDescs.map(_.shape), "outTensorDescsShapes"),
        (a.outTensorDescs.map(_.qtype), b.outTensorDescs.map(_.qtype), "outTensorDescsQtypes"),
        (a.outTensorDescs.map(_ => NoSemantics), b.outTensorDescs.map(_ => NoSemantics), "outTensorDescsSemantics"),
        (a.inTensorDescs.map(_.qtype), b.inTensorDescs.map(_.qtype), "inTensorDescsQtypes"),
        (a.inTensorDescs.map(_ => NoSemantics), b.inTensorDescs.map(_ => NoSemantics), "inTensorDescsSemantics"),
        (a.outSemantics, b.outSemantics, "outSemantics"),
        (a.outQtypes, b.outQtypes, "outQtypes"),
        (a.inQtype, b.inQtype, "inQtype"),
        (a.toString, b.toString, "stringDesc")
      )
    val outShapeComparison = if (testOut) List((a.outShape, b.outShape, "outShape")) else Nil
    // The contents are a flat sequence alternating value and description, hence the even-size
    // check.
    val aContent = LayerNet.getSpecificLayersContents(a)
    require(aContent.size % 2 == 0, "Internal Error: layer contents must be even but got odd")
    // Use sliding with step size of 2 to get the value of the content and the accompanying description
    val aContents = aContent.sliding(1, 2).toIndexedSeq
    val layerContents =
      if (aContents.nonEmpty) {
        val bContents = LayerNet.getSpecificLayersContents(b).sliding(1, 2).toIndexedSeq
        // Dropping the first element shifts the same stepping onto the descriptions, giving d0,
        // d1; the descriptions come from b's contents.
        val contentDescriptions = LayerNet.getSpecificLayersContents(b).drop(1).sliding(1, 2).toIndexedSeq
        val compareDescription = s"${a.id} ${a.kind} LayerContents: "
        aContents.indices.map(i => (aContents(i).head, bContents(i).head, compareDescription + contentDescriptions(i).head))
      } else IndexedSeq.empty
    val compareList = fieldComparisons ++ layerContents ++ outShapeComparison

    // map is strict, so the comparator runs on every pair before forall combines the results, and
    // every mismatch is reported rather than only the first.
    val compareRes = compareList.map { case (x: AnyRef, y: AnyRef, description: String) => comparator(x, y, description) }.forall(x => x)
    // Logs both ids on any mismatch; per-field detail is left to the comparator.
    if (!compareRes) {
      Logger.info(a.id)
      Logger.info("does not match:")
      Logger.info(b.id)
    }
    compareRes
  }


}

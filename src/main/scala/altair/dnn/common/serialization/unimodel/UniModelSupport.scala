/*
 * Converts semantics, shapes and quantization types between the front end's own types and the uni
 * model library's types, and inspects uni graphs and edges. Semantics travel in one of two forms:
 * a uni Layout of Semantic values, or a list of enum names. Shapes travel as lists of boxed
 * Integers. Other helpers pair each output's quantization type with its semantics, fetch a graph
 * by index, classify bias inputs, and split a "path:graphNumber" string into a file and a graph
 * number.
 */
package altair.dnn.common.serialization.unimodel

import altair.dnn.common.errors.{DnnMessageException, DnnRequire, ConversionErrorMessage}
import altair.dnn.common.tensor.{ShapeScala, TensorOutInfo}
import uni.model.model.{UniEdge, UniGraph, UniModel}
import uni.model.model.uni.layer.{Layout, Semantic, Shape, ShapeKt, UniLayer, UniLayerConst, UniLayerConv2D, UniLayerConv2DTranspose, UniLayerFullyConnected, UniLayerMatMulBias}
import uni_extensions.common.FeSemantic.Semantics
import uni_extensions.common.{FeSemantic, Xtype}

import java.io.File
import scala.jdk.CollectionConverters._

object UniModelSupport {
  // file extension for UniModel files
  val uniModelExtension = ".um.pb"

  /**
   * UNKNOWN entries are dropped before mapping, so the Layout can hold fewer entries than the
   * tensor's rank. Any other semantic without a case here throws a conversion error, and
   * NoSemantics or an empty input gives an empty Layout.
   */
  def semanticsToUni(semantics: Semantics): Layout = {
    if (semantics == FeSemantic.NoSemantics || semantics.isEmpty) {
      new Layout()
    } else {
      // uni does not have unknown semantic
      val semFiltered = semantics.filter(_ != FeSemantic.UNKNOWN).asScala
      new Layout(semFiltered.map {
        case FeSemantic.BATCH => Semantic.B
        case FeSemantic.HEIGHT => Semantic.H
        case FeSemantic.WIDTH => Semantic.W
        case FeSemantic.CHANNELS => Semantic.C
        case FeSemantic.ANCHORS => Semantic.AN
        case FeSemantic.BOXES => Semantic.BX
        case FeSemantic.KERNEL_H => Semantic.KH
        case FeSemantic.KERNEL_W => Semantic.KW
        case FeSemantic.IN_CHANNELS => Semantic.CI
        case FeSemantic.OUT_CHANNELS => Semantic.CO
        case FeSemantic.DETECTIONS => Semantic.DT
        case FeSemantic.CLASSES => Semantic.CS
        case FeSemantic.CHANNELS_PER_GROUP => Semantic.CH_GROUP
        case FeSemantic.SCRATCH => Semantic.S
        case x =>
          throw new DnnMessageException(new ConversionErrorMessage(s"got unexpected semantic $x in semanticsToUni"))
      }.asJava)
    }
  }

  /**
   * Each semantic is stored by its enum name. semanticsFromUniFe reverses this through byName, and
   * an empty name list comes back as NoSemantics.
   */
  def semanticsToUniFe(semantics: Semantics): java.util.List[String] = {
    if (semantics == FeSemantic.NoSemantics) Nil.asJava
    else if (semantics.isEmpty) Nil.asJava
    else semantics.map(sem => sem.name())
  }

  def semanticsFromUniFe(semantics: java.util.List[String]): Semantics = {
    val sems = semantics.asScala.toList
    if (sems.isEmpty) FeSemantic.NoSemantics
    else new Semantics(sems.map(sem => FeSemantic.byName(sem)).asJava)
  }

  def semanticsFromUni(layout: Layout, shape: Shape): Semantics =
    Semantics.fromUni(layout, shape.getRank)

  def shapeToUni(shape: ShapeScala): Shape =
    ShapeKt.shapeOf(shape.map(x => Integer.valueOf(x)).asJava, true)

  def shapeFromUni(shape: Shape): ShapeScala =
    ShapeScala(shape.getElements.asScala.map(_.toInt).toIndexedSeq)

  /**
   * Pads the shorter list so every entry gets a TensorOutInfo. For example, 3 qtypes with 1
   * semantics pair with [s, NoSemantics, NoSemantics]. With 1 qtype and 3 semantics, that qtype is
   * repeated, and if there are no qtypes at all, noQtype fills every slot.
   */
  def toiFillFromSemQt(qtypes: List[Xtype], semantics: List[FeSemantic.Semantics]): List[TensorOutInfo] = {
    if (semantics.size == qtypes.size) {
      semantics.zip(qtypes).map{ case (s: Semantics, q: Xtype) => TensorOutInfo(qtype = q, semantics = s)}
    }
    else if (qtypes.size > semantics.size) {
      val diff = qtypes.size - semantics.size
      val filled = semantics ++ IndexedSeq.fill(diff)(FeSemantic.NoSemantics)
      filled.zip(qtypes).map{ case (s: Semantics, q: Xtype) => TensorOutInfo(qtype = q, semantics = s)}
    }
    else {
      val diff = semantics.size - qtypes.size
      val qtReplacement = if(qtypes.nonEmpty) qtypes.head else Xtype.noQtype
      val qtn = qtypes ++ IndexedSeq.fill(diff)(qtReplacement)
      semantics.zip(qtn).map{ case (s: Semantics, q: Xtype) => TensorOutInfo(qtype = q, semantics = s)}
    }
  }

  def getUniGraphByIndex(uniModel: UniModel, index: Int): UniGraph = {
    val graphs = uniModel.getUniGraphs
    // Accepts an index of at most size minus 1. For example, with 2 graphs, indices 0 and 1 pass
    // and index 2 fails with a conversion error.
    DnnRequire(graphs.size() - 1 >= index,
      new ConversionErrorMessage(s"tried to get graph index: $index but graphs size is ${graphs.size()}"))
    graphs.get(index)
  }

  /**
   * An edge counts as a bias only when it runs from a constant layer into input index 2 of a fully
   * connected, Conv2D or transposed Conv2D layer.
   */
  def isBias(e: UniEdge): Boolean = {
    e.getFrom match {
      case _: UniLayerConst =>
        isTargetBias(e.getTo, e.getToIndex)
      case _ => false
    }
  }
  private def isTargetBias(uniLayer: UniLayer, i: Int): Boolean =
    uniLayer match {
      case _: UniLayerFullyConnected =>
        if (i == 2) true else false
      case _: UniLayerConv2D =>
        if (i == 2) true else false
      case _: UniLayerConv2DTranspose =>
        if (i == 2) true else false
      case _ => false
    }
  /**
   * Fully connected layers are treated as matmul-with-bias alongside UniLayerMatMulBias.
   */
  def isMatmulBias(l: UniLayer): Boolean =
    l match {
      case _: UniLayerMatMulBias => true
      case _: UniLayerFullyConnected => true
      case _ => false
    }

  /**
   * Parses the text after the last colon of the file name as the graph number, so
   * "dir/net.um.pb:3" gives 3. Text that is not a number throws NumberFormatException.
   */
  def uniGraphNum(s: String): Int = {
    val name = new File(s).getName
    name.drop(name.lastIndexOf(":") + 1).toInt
  }
  /**
   * Keeps the parent directory and cuts the name at its last colon, so "dir/net.um.pb:3" becomes
   * the file dir/net.um.pb.
   */
  def uniPath(s: String): File = {
    val f = new File(s)
    val name = f.getName
    new File(f.getParent, name take (name lastIndexOf(":")))
  }

}

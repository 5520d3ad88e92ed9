/*
 * Compares two values structurally, such as tensor descriptors or Xtypes, and logs mismatches.
 * apply rejects nulls and runtime-class mismatches, then compare dispatches on the first value's
 * type, recursing through apply for options, Java lists, arrays and sequences, and through
 * compareCases for named fields. Each leaf result goes through printResult, whose logging follows
 * the print level of the chosen comparator instance.
 */
package altair.dnn.common.util

import altair.dnn.common.tensor.TensorDesc
import uni_extensions.common.Xtype
import uni_extensions.logging.LoggingKt.Logger

import scala.jdk.CollectionConverters._

case class Case[T](a: T, b: T, desc: String)
class NullableCase[T](a: T, b: T, desc: String) extends Case[T](a, b, desc)

object NetComparator {
  val QuietComparator: NetComparator = new NetComparator { override val print: Int = QUIET }
  val VerboseComparator: NetComparator = new NetComparator { override val print: Int = VERBOSE }
  val PrintAllComparator: NetComparator = new NetComparator { override val print: Int = PRINT_ALL }
}

sealed abstract class NetComparator {
  protected val print: Int
  val QUIET = 0
  val VERBOSE = 1
  val PRINT_ALL = 2

  /**
   * Returns equal unchanged; VERBOSE logs only mismatches with both values, and PRINT_ALL also
   * logs matches.
   */
  def printResult(equal: Boolean, a: Any, b: Any, description: String): Boolean = {
    if (print != QUIET) {
      if (equal) {
        if (print == PRINT_ALL)
          Logger.info(description + " equal: " + a)
      } else {
        Logger.info(description + " inequality")
        Logger.info("a: " + a)
        Logger.info("b: " + b)
      }
    }
    equal
  }

  def compareDoubles(a: Double, b: Double, description: String): Boolean = {
    if (a == b) return true

    // E.g. 1.0 vs 1.000001 gives about 5e-7, below the cutoff, so they match.
    val relativeDiff = math.abs(a - b) / (math.abs(a) + math.abs(b))
    if (relativeDiff < 0.00001) {
      true
    } else {
      // Otherwise they match only if both round to the same Float; a boxed Float misses the Double
      // case and ends in the toString comparison.
      return apply(a.toFloat, b.toFloat, description)
    }
  }

  def apply(a: Any, b: Any, description: String): Boolean = {
    // Values of different runtime classes never match, so an Int and a Long compare unequal; a null
    // matches only a null.
    if (a == null || b == null || a.getClass != b.getClass) {
      return printResult(a == null && b == null, a, b, description)
    }
    compare(a, b, description)
  }

  def compareCases(description: String, cases: Case[Any]*): Boolean = {
    cases.forall {
      // A NullableCase with a null on either side counts as a match.
      case c: NullableCase[_] if c.a == null || c.b == null => true
      case c => compare(c.a, c.b, description + "." + c.desc)
    }
  }

  def compare[A](a: A, b: A, description: String): Boolean = {
    a match {
      case axtype: Xtype =>
        val bq = b.asInstanceOf[Xtype]
        // The multiplication axis is only compared when there is more than one multiplier.
        val mlAxisEqual = if (axtype.ml.size <= 1)
          true
        else compareCases(description, Case(axtype.mlAxis, bq.mlAxis, "mlAxis"))
        // uniDtype is only compared when both sides have one.
        mlAxisEqual && compareCases(description, Case(axtype.sign, bq.sign, "sign"),
          Case(axtype.ml, bq.ml, "ml"), Case(axtype.nbits, bq.nbits, "nbits"),
          new NullableCase(axtype.uniDtype, bq.uniDtype, "uniQtype"))
      case td: TensorDesc =>
        val btd = b.asInstanceOf[TensorDesc]
        compareCases(description, Case(td.shape, btd.shape, "shape"), Case(td.qtype, btd.qtype, "qtype"))
      case None => printResult(true, a, b, description)
      case Some(a: A) => apply(a, b.asInstanceOf[Option[A]].get, description)
      case ad: Double => compareDoubles(ad, b.asInstanceOf[Double], description)
      case jlist: java.util.List[_] =>
        apply(jlist.asScala.toIndexedSeq, b.asInstanceOf[java.util.List[_]].asScala.toIndexedSeq, description)
      case ads: Array[Double] => apply(ads.toSeq, b.asInstanceOf[Array[Double]].toSeq, description)
      case aos: Array[Any] => apply(aos.toSeq, b.asInstanceOf[Array[Any]].toSeq, description)
      case as: Seq[_] if b.isInstanceOf[Seq[_]] =>
        val bSeq = b.asInstanceOf[Seq[_]]
        // && short-circuits, so elements are walked only when lengths agree; each element's
        // description gets its index, e.g. "shape #2".
        apply(as.size, bSeq.size, "size of " + description) &&
          as.zip(bSeq).zipWithIndex.forall { case ((a, b), index) => apply(a, b, description + " #" + index) }
      case _ =>
        // If either value is null, they match only when both are null.
        val equal = if (a != null && b != null)
          a.toString == b.toString
        else
          a == b
        printResult(equal, a, b, description)
    }
  }

}

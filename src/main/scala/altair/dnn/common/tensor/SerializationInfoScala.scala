/*
 * Converts Scala axis info and an optional SIMD axis into a Java FeSerializationInfo, and keeps a
 * Scala-side pair whose string form lists the axes and marks the SIMD one.
 */
package altair.dnn.common.tensor

import scala.jdk.CollectionConverters._
import uni_extensions.common.FeSerializationInfo

object SerializationInfoScala {

  def apply(axisInfo: IndexedSeq[FeSerializationInfo.AxisInfo], simdAxis: Option[Int]): FeSerializationInfo =
    new FeSerializationInfo(axisInfo.asJava, simdAxis match {
      // An absent SIMD axis reaches the Java constructor as null.
      case None => null
      case Some(x) => x
    })

}

case class SerializationInfoScala(simdAxis: Option[Int], axisInfo: IndexedSeq[FeSerializationInfo.AxisInfo]) {

  override lazy val toString: String = {
    if (simdAxis.isDefined) {
      val j = simdAxis.get
      // For axes (a,b,c) with SIMD axis 1, this renders "(a,b*,c) SimdAxis: 1".
      axisInfo.zipWithIndex
        .map({ case (c, i) => if (j == i) c.toString + "*" else c }) // indicate simd axis with '*'
        .mkString("(", ",", ")") + " SimdAxis: " + j.toString
    } else
      axisInfo.mkString("(", ",", ")") + " - no SimdAxis"
  }
}

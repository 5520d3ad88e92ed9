/*
 * Wraps a collection of semantics and copies each one, in iteration order, into a new Java list as
 * a JSemantic holding its name and short name.
 */
package altair.dnn.common.model.net.dspInfo

import altair.dnn.convert.memcalc.api.JSemantic
import uni_extensions.common.FeSemantic.Semantics

import java.util.ArrayList

private case class semanticsJavaConverter(semantics: Semantics) {
  def toJava: ArrayList[JSemantic] = {
    val javaSemantics: ArrayList[JSemantic] = new ArrayList[JSemantic]()
    semantics.map(s => javaSemantics.add(new JSemantic(s.name(), s.shortName)))
    javaSemantics
  }

}

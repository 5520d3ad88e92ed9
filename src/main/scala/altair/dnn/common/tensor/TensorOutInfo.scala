/*
 * Pairs a qtype with semantics for a tensor output; apply(TensorDesc) keeps only the descriptor's
 * qtype, with no semantics.
 */
package altair.dnn.common.tensor

import uni_extensions.common.FeSemantic.{Semantics, NoSemantics}
import uni_extensions.common.Xtype

case class TensorOutInfo(qtype: Xtype, semantics: Semantics = NoSemantics)

case object TensorOutInfo {
  val NoInfo = TensorOutInfo(Xtype.noQtype, Semantics.of())

  def apply(t: TensorDesc): TensorOutInfo = {
    TensorOutInfo(t.qtype, NoSemantics)
  }
}

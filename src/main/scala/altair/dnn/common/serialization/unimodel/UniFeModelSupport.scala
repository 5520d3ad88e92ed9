/*
 * Builds the output tensor descriptions of a UniLayer by wrapping each of its output dtypes in an
 * Xtype and passing that list to UniModelSupport.toiFillFromSemQt.
 */
package altair.dnn.common.serialization.unimodel

import altair.dnn.common.tensor.TensorOutInfo
import uni.model.model.uni.layer.{UniLayer, UniLayerConst}
import uni_extensions.common.Xtype

import scala.jdk.CollectionConverters._

object UniFeModelSupport {

  def loadOutputTensorDesc(uniLayer: UniLayer): Seq[TensorOutInfo] = {
    val qt = fromUniFeLayerToQtypeAll(uniLayer.getOutDtypes, !uniLayer.isInstanceOf[UniLayerConst])
    UniModelSupport.toiFillFromSemQt(qt, Nil)
  }

  def fromUniFeLayerToQtypeAll(dtypes: java.util.List[uni.model.model.accuracy.Dtype],
                               notConst: Boolean,
                              ): List[Xtype] = {
    // The dtype order is kept, so the n-th Xtype describes the n-th output.
    dtypes.asScala.map(dt => new Xtype(dt)).toList
  }
}

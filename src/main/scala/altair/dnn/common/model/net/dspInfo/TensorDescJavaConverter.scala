/*
 * Builds Java JTensorDesc values, in list order, from pairs of a tensor triple and its
 * serialization info. Each one combines the shape boxed to Integers, the converted qtype,
 * semantics and serialization info, plus the layer type string and layout.
 */
package altair.dnn.common.model.net.dspInfo

import altair.dnn.common.tensor.TensorDesc
import altair.dnn.convert.memcalc.api.{JLayout, JTensorDesc}
import uni_extensions.common.{FeSemantic, FeSerializationInfo}

import java.util
import scala.jdk.CollectionConverters._

object TensorDescJavaConverter {

  def listToJava(list :  List[((TensorDesc, String, JLayout), FeSerializationInfo)]): util.ArrayList[JTensorDesc] = {
    val jTensorDescList : util.ArrayList[JTensorDesc] = new util.ArrayList[JTensorDesc]()

    list.foreach{case ((tensor, si)) =>
      jTensorDescList.add(TensorDescJavaConverter.toJava(tensor, si))
    }
    jTensorDescList
  }

  private def toJava(tensor : (TensorDesc, String, JLayout), si: FeSerializationInfo): JTensorDesc = {
      val (td, layerType, layout) = tensor
    new JTensorDesc(
        td.shape.map(int2Integer).asJava, QtypeToJavaConverter.toJava(td.qtype),
        new semanticsJavaConverter(FeSemantic.NoSemantics).toJava,
        SerializationInfoJavaConverter.toJava(si),
        layerType, layout
      )
    }

}

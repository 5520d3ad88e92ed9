/*
 * Builds a Java-side JTensorInfo from a TensorDesc by converting its shape to a Java list and
 * passing qtype, semantics and serialization info through their own converters.
 */
package altair.dnn.common.model.net.dspInfo

import altair.dnn.common.tensor.TensorDesc
import altair.dnn.convert.memcalc.api.JTensorInfo
import uni_extensions.common.{FeSemantic, FeSerializationInfo}

import scala.jdk.CollectionConverters._

object TensorInfoJavaConverter {
  /**
   * The default si gives empty serialization info, and semantics are always NoSemantics.
   */
  def toJava(tensorDesc : TensorDesc, si : FeSerializationInfo = FeSerializationInfo.empty): JTensorInfo = {
    // Each shape Int is boxed with int2Integer before asJava, so the Java side gets a list of
    // Integer objects.
    new JTensorInfo(tensorDesc.shape.map(int2Integer).asJava, QtypeToJavaConverter.toJava(tensorDesc.qtype),
      new semanticsJavaConverter(FeSemantic.NoSemantics).toJava,
      SerializationInfoJavaConverter.toJava(si))
  }
}

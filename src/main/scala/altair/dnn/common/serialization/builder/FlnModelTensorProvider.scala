/*
 * Serves tensors saved under a serialization directory for one network. It loads their raw data
 * through an FlnModel and wraps that data with a shape the caller supplies, so a lookup needs the
 * shape up front. The companion object builds the file name that a tensor is saved under.
 */
package altair.dnn.common.serialization.builder

import altair.dnn.common.loader.TensorProvider
import altair.dnn.common.model.math.FxpMath
import altair.dnn.common.tensor.{ShapeScala, Tensor}
import altair.fln.model.FlnModel

case class FlnModelTensorProvider(serializationDirectory: String,
                                  netName: String
                                 ) extends TensorProvider {

  val flnModel = new FlnModel(serializationDirectory)

  override def exists(name: String): Boolean = {
    flnModel.tensorFileExists(netName, name)
  }

  override def get(name: String): Option[Tensor] =
    throw new UnsupportedOperationException(
      "get operation without tensor shape is not supported in ExecModelTensorProvider")

  override def get(name: String, shape: ShapeScala): Option[Tensor] = {
    val tensorData = flnModel.loadTensor(netName, name).getData()
    // An empty data array is reported as a missing tensor, not as a zero-sized one.
    if (tensorData.isEmpty) None
    else {
      Option(new Tensor(FxpMath.floats(tensorData), shape))
    }
  }
}

object FlnModelTensorProvider {

  def getFileNameForTensor(tensorName: String, suffix: String = ""): String = {
    val suffixToAdd = if (suffix.isEmpty) "" else s"_$suffix"
    // Backslashes, commas, slashes and colons each become an underscore, so "a/b:c" with suffix
    // "q" gives "a_b_c_q.data".
    tensorName.replaceAll(f"[\\\\,/,:]", "_") + suffixToAdd + ".data"
  }
}

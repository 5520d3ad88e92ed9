// Stand-in for the outside FLN model reader: reads a net's tensor files from a serialization directory.
// Plain rules used here: the file of tensor `name` of net `net` is <dir>/<net>/<file>, where <file> is the name
// FlnModelTensorProvider.getFileNameForTensor gives (backslash, slash, colon and comma become '_', plus ".data");
// the file holds the values as little-endian 64-bit doubles; a missing file reads as no data.
package altair.fln.model

import java.nio.file.{Files, Path, Paths}
import java.nio.{ByteBuffer, ByteOrder}

class FlnModel(dir: String) {
  private def tensorFile(net: String, name: String): Path =
    Paths.get(dir, net, name.replaceAll("[\\\\,/,:]", "_") + ".data")

  def tensorFileExists(net: String, name: String): Boolean = Files.isRegularFile(tensorFile(net, name))

  def loadTensor(net: String, name: String): FlnTensor = {
    val file = tensorFile(net, name)
    if (!Files.isRegularFile(file)) new FlnTensor(Array.emptyDoubleArray)
    else {
      val buffer = ByteBuffer.wrap(Files.readAllBytes(file)).order(ByteOrder.LITTLE_ENDIAN).asDoubleBuffer()
      val data = new Array[Double](buffer.remaining())
      buffer.get(data)
      new FlnTensor(data)
    }
  }
}

class FlnTensor(data: Array[Double]) {
  def getData(): Array[Double] = data
}

package altair.dnn.common.allocation

import altair.dnn.common.model.layers._
import altair.dnn.common.model.net._
import altair.graph.lib.graph.Edge
import execution_model.TensorId

case object TensorIdHelper {

  /**
   * Parse [[TensorId]] tag.
   *
   * @param id the id
   */
  def parseTag(id: String): String = {
    val split: Array[String] = id.split(":")
    split(0)
  }

  /**
   * Parse [[TensorId]] index.
   */
  private def parseIndex(id: String): Int = {
    val split = id.split(':')
    if (split.length < 2) {
      0 // No index specified
    } else {
      // For "conv1:2/3" the index is 2, because anything after '/' is dropped. A non-numeric index
      // throws NumberFormatException.
      split(1).split('/').head.toInt
    }
  }

  def apply(id: String): TensorId = {
    new TensorId(parseTag(id), parseIndex(id))
  }

  /**
   * Convert [[LayerOut]] to [[TensorId]]
   */
  def apply(layerOut: LayerOut): TensorId = {

    val actualLayerOut = layerOut.actual

    // An empty id gives index 0. "3 (scratch)" gives 3. Any other non-numeric id throws
    // NumberFormatException.
    val index = if (actualLayerOut.id.isEmpty) {
      0
    } else {
      // in case the layer out is scratch
      // its fln id will be in the form of {index} (scratch)
      // so need to remove (scratch) and convert the num index to int
      actualLayerOut.id.replace(" (scratch)", "").toInt
    }

    new TensorId(actualLayerOut.layer.id, index)
  }

  /**
   * Convert an FLN [[Edge]] to its [[TensorId]].
   *
   * @param edge [[Edge]] to get its tensor.
   */
  def fromFlnEdge(edge: Edge[Fln]): TensorId = {

    // connector might be an edge between two layers inside the fln
    // or an edge between an fln an another fln\layer\input
    val sourceLayerOut = edge.asInstanceOf[FlnEdge].sourceLayerOut.actual
    TensorIdHelper(sourceLayerOut)

  }

  /**
   * Convert a Layer [[Edge]] to its [[TensorId]].
   *
   * @param edge [[Edge]] to get its tensor.
   */
  def fromLayerEdge(edge: Edge[Layer]): TensorId = {

    // connector might be an edge between two layers inside the fln
    // or an edge between an fln an another fln\layer\input
    val layerEdge = edge.asInstanceOf[LayerEdge]
    val sourceLayerOut = layerEdge.layerSourceOut.actual
    val actualSourceLayer = sourceLayerOut.layer

    // The index is the output's position in the source layer's outputs, not a value parsed from
    // its id. It is -1 when that output is not in the list.
    val index = actualSourceLayer.outputs.indexOf(layerEdge.layerSourceOut.actual)

    new TensorId(actualSourceLayer.id, index)
  }

  /**
   * Get the [[TensorId]] for {{{/dev/null}}} tensor
   *
   * @param layer the layer holding the /dev/null tensor
   */
  def devNullTensorId(layer: Layer): TensorId = {
    // The /dev/null tensor shares the layer's scratch tensor id.
    Scratch.scratchTensorId(layer)
  }

}

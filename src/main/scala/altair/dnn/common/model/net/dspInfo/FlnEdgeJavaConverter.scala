/*
 * Builds Java JFlnEdge values from Scala edges for the memcalc Java API. The list conversion keeps
 * input order and hands each edge to toJava, which reads endpoint ids, layer ids, port indices and
 * DSP layer types.
 */
package altair.dnn.common.model.net.dspInfo

import java.util.{ArrayList => JArrayList}

import altair.dnn.common.model.layers.{LayerIn, LayerOut}
import altair.dnn.common.model.net.FlnEdge
import altair.dnn.convert.memcalc.api.JFlnEdge

object FlnEdgeJavaConverter {

  def listToJava(list : List[FlnEdge]): JArrayList[JFlnEdge] = {
    val jFlnEdgeList : JArrayList[JFlnEdge] = new JArrayList[JFlnEdge]()

    list.foreach(flnEdge =>  jFlnEdgeList.add(toJava(flnEdge)))
    jFlnEdgeList
  }

  def toJava(flnEdge : FlnEdge) : JFlnEdge = {
    // Both ends use the resolved actual layer ports, while the node ids come from flnEdge.source.t
    // and flnEdge.target.t directly.
    val actualOutLayer : LayerOut = flnEdge.sourceLayerOut.actual
    val actualInLayer : LayerIn = flnEdge.targetLayerIn.actual
    new JFlnEdge(
      flnEdge.source.t.id,
      actualOutLayer.layer.id,
      actualOutLayer.index,
      DspLayerType.getLayerType(actualOutLayer.layer),
      flnEdge.target.t.id,
      actualInLayer.layer.id,
      actualInLayer.index,
      DspLayerType.getLayerType(actualInLayer.layer)
    )
  }
}

package altair.dnn.common.model.net

import altair.dnn.common.model.layers.Layer
import altair.graph.lib.graph.SingletonGraph

/** a subgraph with a single node. */
case class SingletonFln(layer: Layer, _id: String) extends Fln(SingletonGraph(layer), List(layer.id), _id)

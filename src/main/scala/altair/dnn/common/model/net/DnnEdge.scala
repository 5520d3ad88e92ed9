/*
 * Common interface for edges linking a layer output port to a layer input port.
 */
package altair.dnn.common.model.net

import altair.dnn.common.model.layers.{LayerIn, LayerOut}
import uni_extensions.common.InnerEdge

trait DnnEdge {

  def asStringEdge: InnerEdge

  def layerSourceOut: LayerOut

  def layerTargetIn: LayerIn

}

package altair.dnn.common.model.net.action

import altair.dnn.common.model.net.LayerNet

case class ShapesValidator() extends LayerNetAction {
  //Fails if any layer of the net reports a shape problem
  override def execute(net: LayerNet): LayerNet = {
    val problems = net.verifyShapes

    // require throws IllegalArgumentException listing every problem, one per line; otherwise the
    // net is returned unchanged.
    require(problems.isEmpty, s"ShapesVerifier: shapes verification failed: \n${problems.mkString("\n")}")
    net
  }
}

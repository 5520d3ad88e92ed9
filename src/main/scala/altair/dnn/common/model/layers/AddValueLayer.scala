/*
 * Layers exposing a scalar addValue that can copy themselves with another value.
 */
package altair.dnn.common.model.layers

trait AddValueLayer {
  val addValue: Double

  def withAddValue(addValue: Double): Layer with AddValueLayer;
}

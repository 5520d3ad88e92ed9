/*
 * Pairs an output's element count, the product of its shape, with its chip static size.
 */
package altair.dnn.common.model.net

import altair.dnn.common.model.layers.LayerOut

class StaticOut(out: LayerOut, val dsp: Int) {
  val actual = out.shape.product
  override val toString =
    out.fid + "," + actual + "," + dsp
}

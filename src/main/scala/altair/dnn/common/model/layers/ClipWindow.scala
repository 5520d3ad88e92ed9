/*
 * Defines a shared "no clip" window: a Box whose four values span the whole finite Double range,
 * the first two at the lowest and the last two at the highest.
 */
package altair.dnn.common.model.layers

import altair.dnn.common.image.Box

object ClipWindow {
  val NO_CLIP_VALS: IndexedSeq[Double] = IndexedSeq(-Double.MaxValue, -Double.MaxValue, Double.MaxValue, Double.MaxValue)
  def NO_CLIP: Box = Box(NO_CLIP_VALS)
}

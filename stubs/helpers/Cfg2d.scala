// Stand-in for the outside helpers package: 2-D window configs (kernel, stride, pads, dilation) and pad configs.
// Plain rules used here: a PaddingMask says per side whether the window's padding is kept (true) or dropped to 0;
// a transposed conv is the stride-1 conv with the same kernel and pads over the zero-stuffed input.
package helpers

/** Per side: keep that side's padding (true) or drop it (false). */
case class PaddingMask(top: Boolean, bottom: Boolean, left: Boolean, right: Boolean)

/** Pads added to H (top, bottom) and W (left, right). */
case class Pad2dCfg(top: Int, bottom: Int, left: Int, right: Int) {
  def nonEmpty: Boolean = top != 0 || bottom != 0 || left != 0 || right != 0

  /** (h before, h after, w before, w after). */
  def getPadList: IndexedSeq[Int] = IndexedSeq(top, bottom, left, right)
}

object Pad2dCfg {
  val NoPad: Pad2dCfg = Pad2dCfg(0, 0, 0, 0)
}

/** Kernel (kh, kw), stride (sh, sw), pads (pl, pr on W; pt, pb on H) and dilation (rh, rw). */
case class Cfg2d(kh: Int, kw: Int, sh: Int, sw: Int, pl: Int, pr: Int, pt: Int, pb: Int, rh: Int = 1, rw: Int = 1) {
  def addPadding(pad: Pad2dCfg): Cfg2d =
    copy(pl = pl + pad.left, pr = pr + pad.right, pt = pt + pad.top, pb = pb + pad.bottom)

  def withPaddingMask(mask: PaddingMask): Cfg2d =
    copy(pl = if (mask.left) pl else 0, pr = if (mask.right) pr else 0,
         pt = if (mask.top) pt else 0, pb = if (mask.bottom) pb else 0)
}

/** Kernel, stride, and pads of the zero-stuffed input: phl, phr on H, pwl, pwr on W (H first, unlike Cfg2d). */
case class Cfg2dTranspose(kh: Int, kw: Int, sh: Int, sw: Int, phl: Int, phr: Int, pwl: Int, pwr: Int) {
  /** The stride is already spent on the zero stuffing, so the conv itself has stride 1. */
  def toCfg2d: Cfg2d = Cfg2d(kh, kw, 1, 1, pwl, pwr, phl, phr)

  def addPadding(pad: Pad2dCfg): Cfg2dTranspose =
    copy(phl = phl + pad.top, phr = phr + pad.bottom, pwl = pwl + pad.left, pwr = pwr + pad.right)

  def withPaddingMask(mask: PaddingMask): Cfg2dTranspose =
    copy(phl = if (mask.top) phl else 0, phr = if (mask.bottom) phr else 0,
         pwl = if (mask.left) pwl else 0, pwr = if (mask.right) pwr else 0)
}

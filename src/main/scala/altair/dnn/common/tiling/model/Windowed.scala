/*
 * Adds window geometry checks to layers. Windowed tests whether its Cfg2d window spans the whole
 * input plane, using a data format resolved lazily to find the height and width axes.
 * WindowedWithWeights also checks that a Conv2dLike layer's own kernel sizes agree with that cfg.
 */
package altair.dnn.common.tiling.model

import altair.dnn.common.model.layers.{Conv2dLike, DataFormatScala, Layer}
import altair.dnn.common.model.layers.DataFormatScala.DataFormatOps
import altair.dnn.common.tensor.ShapeScala
import helpers.{Cfg2d, PaddingMask}
import uni.model.model.uni.layer.DataFormat

trait Windowed {
  self: Layer =>

  def cfg: Cfg2d

  lazy private val dataFormat: DataFormat = DataFormatScala.getDataFormat(this)

  /**
   * True only when both window dimensions equal the input's height and width, e.g. a 7x7 window
   * over a 7x7 input.
   */
  def isGlobal: Boolean = cfg.kh == inputShape(dataFormat.hAxis) && cfg.kw == inputShape(dataFormat.wAxis)

  def withPaddingMask(paddingMask: PaddingMask): Layer with Windowed
}

trait WindowedWithWeights extends Windowed {
  self: Layer =>

  def filtersShape: ShapeScala

  private def windowSize: (Int, Int) = {
    this match {
      case c: Conv2dLike => (c.kh, c.kw)
      case _ => throw new IllegalArgumentException("WindowedWithWeights got unexpected layer type " + this)
    }
  }

  /**
   * Lazy, so the type match in windowSize runs on first use, and a layer that is not Conv2dLike
   * throws only then.
   */
  lazy private val kh = windowSize._1
  lazy private val kw = windowSize._2

  /**
   * Verifies that the effective window sizes are consistent with cfg.
   *
   * @return None - if everything is fine, unified error msg, in case of error.
   */
  def verifyWindow(): Option[String] = {
    val khProb: String = if (kh == cfg.kh) "" else s"kh ($kh) != cfg.kh (${cfg.kh})"
    val kwProb: String = if (kw == cfg.kw) "" else s"kw ($kw) != cfg.kw (${cfg.kw})"

    // Example: kh 3 with cfg.kh 5 and matching kw gives Some("kh (3) != cfg.kh (5)").
    val unified = if (khProb.nonEmpty && kwProb.nonEmpty) khProb + ", " + kwProb else if (khProb.nonEmpty) khProb else kwProb
    if (!unified.isEmpty)
      Some(unified)
    else
      None
  }
}

trait Global {
}

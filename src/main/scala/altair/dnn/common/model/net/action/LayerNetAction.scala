/*
 * Defines a net transformation step; the wrapper logs the concrete class at trace level, runs the
 * step, then reports progress as step of total.
 */
package altair.dnn.common.model.net.action

import altair.dnn.common.model.net.LayerNet
import uni_extensions.logging.LoggingKt

trait LayerNetAction {
  def execute(net: LayerNet): LayerNet

  def executeAndIncrementStep(net: LayerNet, step: Int, total: Int): LayerNet = {
    LoggingKt.Logger.logger.trace(s"Running Component ${this.getClass.getSimpleName}")
    val r = execute(net)
    LoggingKt.Logger.setProgress(step, total)
    r
  }
}

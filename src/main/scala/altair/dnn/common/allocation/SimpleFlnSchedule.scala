/*
 * Case-class holder that supplies FlnScheduleLike's schedule and graph directly.
 */
package altair.dnn.common.allocation

import altair.dnn.common.model.net.Fln
import altair.graph.lib.graph.GraphLike

case class SimpleFlnSchedule(
    schedule: List[Fln],
    graph: GraphLike[Fln]
) extends FlnScheduleLike

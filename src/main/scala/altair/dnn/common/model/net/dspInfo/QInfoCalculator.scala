/*
 * Maps each Fln id in the net to its DspQTypeInfo, computed lazily on first access by walking the
 * graph in topological order, and exposes it as a Java map.
 */
package altair.dnn.common.model.net.dspInfo

import altair.dnn.common.model.net.*
import dsp.{DspQTypeInfo, QInfoNetAdvisor}

import scala.jdk.CollectionConverters.*

case class QInfoCalculator(flnNet: FlnNet) extends QInfoNetAdvisor:
  lazy val dspQInfosKotlin: Map[String, DspQTypeInfo] =
    // If two nodes share an id, the one later in topological order overwrites the earlier entry.
    flnNet.flnGraph.topoSort.foldLeft(Map.empty[String, DspQTypeInfo])({ case (qInfos, node) =>
      val fln = node.t
      val qInfo = FlnQInfoCalculator(fln, flnNet).dspQInfos
      qInfos + (fln.id -> qInfo)
    })

  override def getDspQInfoByNodeName = dspQInfosKotlin.asJava

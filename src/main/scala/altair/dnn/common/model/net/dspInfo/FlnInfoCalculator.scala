package altair.dnn.common.model.net.dspInfo

import altair.dnn.common.model.layers.DataFormatScala.DataFormatOps
import altair.dnn.common.model.layers.{Layer, LayerIn, LayerOut, LayerOutProxy, Placeholder}
import altair.dnn.common.model.net.{Fln, FlnNet}
import altair.dnn.convert.memcalc.api.{JFlnDesc, JLayerDesc}
import uni_extensions.common.FeSerializationInfo

import scala.jdk.CollectionConverters._

/**
 * Describes one fln to the DSP advisor: its layers in order, its inputs with the serialization
 * info that `siOf` gives their sources, and the outputs that fln edges consume.
 */
class FlnInfoCalculator(val fln: Fln, flnNet: FlnNet, siOf: LayerOut => FeSerializationInfo) {

  private lazy val inEdges = flnNet.inEdges(fln)

  /** The fln's inputs, in the order the advisor answers for them. */
  lazy val flnLayerIns: Seq[LayerIn] = fln.inputs

  /** The fln's outputs that fln edges consume, layer by layer through nodesByOrder. */
  lazy val flnSources: Seq[LayerOutProxy] = {
    val consumed = flnNet.outEdges(fln).map(_.sourceLayerOut)
    fln.outputs.filter(consumed.contains)
  }

  private def tensorDescs(l: Layer, ins: Seq[LayerIn], si: LayerIn => FeSerializationInfo) =
    TensorDescJavaConverter.listToJava(ins.map(in =>
      ((in.tensorDesc, DspLayerType.getLayerType(l), flnNet.layerToDataFormatMap(l).toJLayout), si(in))).toList)

  private def outSerializationInfo(l: Layer): FeSerializationInfo = l match {
    case p: Placeholder => p.serializationInfo
    case _ => FeSerializationInfo.empty
  }

  def buildJFlnDesc: JFlnDesc = {
    val layers = fln.nodesByOrder.map { l =>
      val outs = flnSources.filter(_.actual.layer == l)
        .map(o => TensorInfoJavaConverter.toJava(o.tensorDesc, outSerializationInfo(l)))
      new JLayerDesc(l.id, DspLayerType.getLayerType(l), tensorDescs(l, l.inputs, _ => FeSerializationInfo.empty),
        outs.asJava, l.hasScratch)
    }
    val inputs = flnLayerIns.flatMap(in => tensorDescs(in.actual.layer, Seq(in), in =>
      inEdges.find(_.targetLayerIn == in).map(e => siOf(e.sourceLayerOut)).getOrElse(FeSerializationInfo.empty)).asScala)
    new JFlnDesc(fln.id, layers.asJava, inputs.asJava,
      FlnEdgeJavaConverter.listToJava(inEdges ++ flnNet.outEdges(fln)))
  }
}

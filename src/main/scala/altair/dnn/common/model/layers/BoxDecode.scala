/*
 * Describes a layer that decodes box tensors against anchor tensors, configured by four scale
 * factors, a code size, a coordinate orientation and an optional clip window. Construction checks
 * the scale-factor count and the clip window's size. When no window is given, the window is
 * derived lazily from the output qtype's range. The output description is taken from the boxes
 * input.
 */
package altair.dnn.common.model.layers

import altair.dnn.common.image.Box
import altair.dnn.common.model.QtypeScala
import altair.dnn.common.tensor.{Tensor, TensorDesc, TensorOutInfo}

class BoxDecode(id:String,
                val scale_factors:IndexedSeq[Int],
                val _clipWindowVals:IndexedSeq[Double],
                val codeSize:Int,
                val coordinateOrientation: CoordinateOrientation,
                inTensorDescs: IndexedSeq[TensorDesc] = IndexedSeq(),
                outTensorInfo: IndexedSeq[TensorOutInfo] = IndexedSeq(),
                override val breadcrumbsOpt: Option[Breadcrumbs] = None
               ) extends Layer(id, inTensorDescs, outTensorInfo) {

  // A scale-factor list of any other length fails through layerRequire as soon as the layer is
  // constructed.
  layerRequire(scale_factors.size == 4, s"Wrong scale factor size: ${scale_factors.size}, expected to be 4")
  // A null clip window is rejected. An empty one means the window is derived from the output
  // qtype.
  layerRequire(_clipWindowVals != null && (_clipWindowVals.size==4 || _clipWindowVals.isEmpty),
    s"Illegal window clipping size. expected 4/0 got: " + _clipWindowVals)

  // Without explicit values, the window spans the output qtype's range
  lazy val clipWindowVals: IndexedSeq[Double] = {
    if(_clipWindowVals.size == 4) {
      _clipWindowVals
    } else {
      // Because the value is lazy, outTensorDesc is read on first access rather than during
      // construction.
      val qt = outTensorDesc.qtype
      val max_val = QtypeScala.scml(qt).max

      // With a qtype max of 127, a signed type gives [-127,-127,127,127] and an unsigned one gives
      // [0,0,127,127].
      val min_window_value = if(!qt.isSigned) 0 else -max_val

      IndexedSeq(min_window_value, min_window_value, max_val, max_val)
    }
  }

  lazy val clipWindow = Box(clipWindowVals)

  val inputNames: List[String] = List("input_boxes","input_anchors")
  override val outputNames: List[String] = List("")
  override protected def calcOutTensorDescs(): IndexedSeq[TensorDesc] = Tensor.valtoIndexedSeq(inTensorDescs(0))

  override val debugVisData: String = {
    // Prints the raw clip values, so an empty window shows as [] rather than the derived range.
    s"scale_factors(${scale_factors.mkString(",")}) clipWindow(${_clipWindowVals.mkString("[", ",", "]")}) code_size($codeSize) coordinateOrientation($coordinateOrientation) "
  }

  override def clone(newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
                     newOutTensorInfo: IndexedSeq[TensorOutInfo] = outTensorInfo,
                     newId: String = id, newBreadcrumbsOpt:Option[Breadcrumbs]): BoxDecode = {
    // Passes the raw clip values, so a clone with an empty window derives it again from its own
    // output description.
    new BoxDecode(newId, scale_factors, _clipWindowVals,codeSize, coordinateOrientation, newInTensorDescs, newOutTensorInfo, newBreadcrumbsOpt)
  }
}

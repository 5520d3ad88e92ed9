/*
 * Describes a reduce-mean graph layer whose output shape follows the same rule as a max reduction.
 * The layer has one input "a", and calcOutTensorDescs reads inputShape and dims to build one
 * descriptor typed by inQtype. Its clone and cloneWithAxes methods copy the layer, keeping
 * keepDims.
 */
package altair.dnn.common.model.layers

import altair.dnn.common.tensor.{ShapeScala, TensorDesc, TensorOutInfo}

class ReduceMean(id: String,
                 val axes: List[Int],
                 val keepDims: Boolean,
                 inTensorDescs: IndexedSeq[TensorDesc] = IndexedSeq.empty[TensorDesc],
                 outTensorInfo: IndexedSeq[TensorOutInfo] = IndexedSeq.empty[TensorOutInfo],
                 override val breadcrumbsOpt: Option[Breadcrumbs] = None)
  extends Layer(id, inTensorDescs, outTensorInfo) with AxesLayer {

  override val inputNames: List[String] = List("a")
  override val outputNames: List[String] = List("")

  override protected def calcOutTensorDescs(): IndexedSeq[TensorDesc] = {
    val shape = inputShape

    // Reduced dims stay as 1 when keepDims is set. For example, input (5,6) with dims holding 0
    // gives (1,6), and without keepDims it gives (6).
    val shapeSize = if (keepDims) {
      (0 until shape.size).map(i => if (dims.contains(i)) 1 else shape(i))
    } else {
      val unKeptShape = shape.zipWithIndex.filter { case (_, i) => !dims.contains(i) }
      // all dimensions reduced: output is a single-element shape
      if (unKeptShape.isEmpty)
        // Reducing (5,6) over both dims without keepDims yields (1) rather than an empty shape.
        IndexedSeq(1)
      else
        unKeptShape.map { case (s, _) => s }
    }
    IndexedSeq(TensorDesc(ShapeScala(shapeSize), inQtype))
  }

  override def clone(newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
                     newOutTensorInfo: IndexedSeq[TensorOutInfo] = outTensorInfo,
                     newId: String = id,
                     newBreadcrumbsOpt: Option[Breadcrumbs]): ReduceMean =
    // Only axes and keepDims are fixed here; every other argument may be swapped.
    new ReduceMean(newId, axes, keepDims, newInTensorDescs, newOutTensorInfo, newBreadcrumbsOpt)

  def cloneWithAxes(newAxes: List[Int],
                    newInTensorDescs: IndexedSeq[TensorDesc] = inTensorDescs,
                    newOutTensorInfo: IndexedSeq[TensorOutInfo] = outTensorInfo,
                    newId: String = id,
                    newBreadcrumbsOpt: Option[Breadcrumbs]): ReduceMean =
    // Here newAxes replaces axes.
    new ReduceMean(newId, newAxes, keepDims, newInTensorDescs, newOutTensorInfo, newBreadcrumbsOpt)

}

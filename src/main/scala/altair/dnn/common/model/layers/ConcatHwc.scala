/*
 * Provides a Concat under its own class name, built with concatAxis as the axis.
 */
package altair.dnn.common.model.layers

import altair.dnn.common.tensor._

/**
 * breadcrumbsOpt reaches Concat through this override val.
 */
class ConcatHwc(id: String,
                val concatAxis: Int,
                inTensorDescs: IndexedSeq[TensorDesc] = IndexedSeq(),
                outTensorInfo: IndexedSeq[TensorOutInfo] = IndexedSeq(),
                override val breadcrumbsOpt: Option[Breadcrumbs] = None)
    extends Concat(id, concatAxis, inTensorDescs, outTensorInfo)

// Stand-in for the outside DSP advisor: the memory sizes and serialization of one output tensor.
package dsp;

import altair.dnn.convert.memcalc.api.JOutTensorInfo;
import execution_model.TensorId;
import uni_extensions.common.FeSerializationInfo;

public class DspTensorMemInfo {
    public final TensorId outTensor;
    public final int staticSize;
    public final int dynamicSize;
    public final FeSerializationInfo si;

    public DspTensorMemInfo(TensorId outTensor, int staticSize, int dynamicSize, FeSerializationInfo si) {
        this.outTensor = outTensor;
        this.staticSize = staticSize;
        this.dynamicSize = dynamicSize;
        this.si = si;
    }

    public static DspTensorMemInfo of(TensorId outTensor, JOutTensorInfo info) {
        return new DspTensorMemInfo(outTensor,
                info.getMemAssignment().getStaticSize(),
                info.getMemAssignment().getDynamicSize(),
                DspFlnAdviseKt.toFeSerializationInfo(info.getSerializationInfo()));
    }
}

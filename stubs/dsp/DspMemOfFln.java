// Stand-in for the outside DSP advisor: the advisor's result for one fln, with the memory per output tensor.
package dsp;

import altair.dnn.convert.memcalc.api.JFlnDesc;
import altair.dnn.convert.memcalc.api.JInOutTensorInfos;
import execution_model.TensorId;

import java.util.Map;

public class DspMemOfFln {
    final JFlnDesc flnDesc;
    final Map<TensorId, DspTensorMemInfo> memByTensor;
    final JInOutTensorInfos inOutTensorInfos;
    final Object fln;

    public DspMemOfFln(JFlnDesc flnDesc, Map<TensorId, DspTensorMemInfo> memByTensor,
                       JInOutTensorInfos inOutTensorInfos, Object fln) {
        this.flnDesc = flnDesc;
        this.memByTensor = memByTensor;
        this.inOutTensorInfos = inOutTensorInfos;
        this.fln = fln;
    }
}

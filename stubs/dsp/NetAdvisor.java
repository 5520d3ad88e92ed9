// Stand-in for the outside DSP advisor: the net advisor's members whose types are all outside the
// project (the implementors' other members take project layers).
package dsp;

import execution_model.TensorId;
import uni_extensions.common.FeSerializationInfo;

import java.util.List;
import java.util.Map;

public interface NetAdvisor {
    Map<TensorId, List<FeSerializationInfo>> expectedInSerializationInfo();

    Map<TensorId, DspTensorMemInfo> memInfos();

    Map<String, DspQTypeInfo> qTypeInfos();

    DspMemInfos infosForTesting();

    int scratchStaticMemSize(String tid);

    int scratchDynamicMemSize(String tid);
}

// Stand-in for the outside DSP advisor's file-level functions: turns a memcalc serialization info
// back into the project's FeSerializationInfo.
package dsp;

import altair.dnn.convert.memcalc.api.JAxisInfo;
import altair.dnn.convert.memcalc.api.JSerializationInfo;
import uni_extensions.common.FeSerializationInfo;

import java.util.ArrayList;
import java.util.List;

public class DspFlnAdviseKt {

    public static FeSerializationInfo toFeSerializationInfo(JSerializationInfo si) {
        List<FeSerializationInfo.AxisInfo> axes = new ArrayList<>();
        for (JAxisInfo a : si.getAxisInfos()) {
            axes.add(new FeSerializationInfo.AxisInfo(a.getOrder(), a.getPrePad(), a.getPostPad()));
        }
        return new FeSerializationInfo(axes, si.getSimdAxis().orElse(null));
    }
}

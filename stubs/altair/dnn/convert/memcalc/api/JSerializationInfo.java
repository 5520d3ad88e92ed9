// Stand-in for the outside memcalc API: how a tensor is laid out in memory.
package altair.dnn.convert.memcalc.api;

import java.util.List;
import java.util.Optional;

public class JSerializationInfo {
    private final Optional<Integer> simdAxis;
    private final List<JAxisInfo> axisInfos;

    public JSerializationInfo(Optional<Integer> simdAxis, List<JAxisInfo> axisInfos) {
        this.simdAxis = simdAxis;
        this.axisInfos = axisInfos;
    }

    public Optional<Integer> getSimdAxis() { return simdAxis; }

    public List<JAxisInfo> getAxisInfos() { return axisInfos; }
}

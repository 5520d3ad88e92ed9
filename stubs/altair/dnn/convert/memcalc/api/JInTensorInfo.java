// Stand-in for the outside memcalc API: the serializations the advisor accepts on one fln input.
package altair.dnn.convert.memcalc.api;

import java.util.List;

public class JInTensorInfo {
    private final List<JSerializationInfo> serializationInfos;

    public JInTensorInfo(List<JSerializationInfo> serializationInfos) {
        this.serializationInfos = serializationInfos;
    }

    public List<JSerializationInfo> getSerializationInfos() { return serializationInfos; }
}

// Stand-in for the outside memcalc API: a tensor (shape, quantization, semantics, serialization).
package altair.dnn.convert.memcalc.api;

import java.util.List;

public class JTensorInfo {
    private final List<Integer> shape;
    private final JQinfo qinfo;
    private final List<JSemantic> semantics;
    private final JSerializationInfo serializationInfo;

    public JTensorInfo(List<Integer> shape, JQinfo qinfo, List<JSemantic> semantics, JSerializationInfo serializationInfo) {
        this.shape = shape;
        this.qinfo = qinfo;
        this.semantics = semantics;
        this.serializationInfo = serializationInfo;
    }

    public List<Integer> getShape() { return shape; }

    public JQinfo getQinfo() { return qinfo; }

    public JSerializationInfo getSerializationInfo() { return serializationInfo; }
}

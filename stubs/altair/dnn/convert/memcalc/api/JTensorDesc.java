// Stand-in for the outside memcalc API: a tensor together with its layer type and layout.
package altair.dnn.convert.memcalc.api;

import java.util.List;

public class JTensorDesc extends JTensorInfo {
    private final String layerType;
    private final JLayout layout;

    public JTensorDesc(List<Integer> shape, JQinfo qinfo, List<JSemantic> semantics, JSerializationInfo serializationInfo,
                       String layerType, JLayout layout) {
        super(shape, qinfo, semantics, serializationInfo);
        this.layerType = layerType;
        this.layout = layout;
    }

    public JLayout getLayout() { return layout; }
}

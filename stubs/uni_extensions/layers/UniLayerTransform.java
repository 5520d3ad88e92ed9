// Stand-in for the outside package `uni_extensions.layers`: a layer that changes how a tensor is laid out in memory,
// from one serialization info to another.
package uni_extensions.layers;

import uni.model.model.accuracy.Dtype;
import uni.model.model.uni.layer.Shape;
import uni.model.model.uni.layer.UniLayer;
import uni_extensions.common.FeSerializationInfo;

import java.util.List;
import java.util.Map;

public class UniLayerTransform extends UniLayer {
    private final FeSerializationInfo inSerializationInfo;
    private final FeSerializationInfo outSerializationInfo;

    public UniLayerTransform(String id, FeSerializationInfo inSerializationInfo, FeSerializationInfo outSerializationInfo,
                             List<Shape> outShapes, List<Dtype> outDtypes, List<String> history,
                             Map<String, Object> attrs) {
        super(id, outShapes, outDtypes, history, attrs);
        this.inSerializationInfo = inSerializationInfo;
        this.outSerializationInfo = outSerializationInfo;
    }

    public FeSerializationInfo getInSerializationInfo() { return inSerializationInfo; }

    public FeSerializationInfo getOutSerializationInfo() { return outSerializationInfo; }

    @Override
    protected void putParams(Map<String, Object> params) {
        params.put("inSerializationInfo", inSerializationInfo);
        params.put("outSerializationInfo", outSerializationInfo);
    }
}

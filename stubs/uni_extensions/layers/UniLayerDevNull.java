// Stand-in for the outside package `uni_extensions.layers`: a layer that swallows its input (a sink); isScratch marks
// the sink of a layer's scratch memory.
package uni_extensions.layers;

import uni.model.model.accuracy.Dtype;
import uni.model.model.uni.layer.Shape;
import uni.model.model.uni.layer.UniLayer;

import java.util.List;
import java.util.Map;

public class UniLayerDevNull extends UniLayer {
    private final boolean isScratch;

    public UniLayerDevNull(String id, boolean isScratch, List<Shape> outShapes, List<Dtype> outDtypes,
                           List<String> history, Map<String, Object> attrs) {
        super(id, outShapes, outDtypes, history, attrs);
        this.isScratch = isScratch;
    }

    public boolean isScratch() { return isScratch; }

    @Override
    protected void putParams(Map<String, Object> params) {
        params.put("isScratch", isScratch);
    }
}

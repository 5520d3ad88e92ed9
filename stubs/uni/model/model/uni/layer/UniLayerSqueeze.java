// Stand-in for the outside package uni.model.model.uni.layer.
package uni.model.model.uni.layer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import uni.model.model.accuracy.Dtype;

/** Removes the given dims of size 1. */
public class UniLayerSqueeze extends UniLayer {
    private final List<Integer> squeezeDims;

    public UniLayerSqueeze(String id, List<Integer> squeezeDims, List<Shape> outShapes, List<Dtype> outDtypes,
            List<String> history, Map<String, Object> attrs) {
        super(id, outShapes, outDtypes, history, attrs);
        this.squeezeDims = new ArrayList<>(squeezeDims);
    }

    public List<Integer> getSqueezeDims() {
        return squeezeDims;
    }

    @Override
    protected void putParams(Map<String, Object> params) {
        params.put("squeezeDims", squeezeDims);
    }
}

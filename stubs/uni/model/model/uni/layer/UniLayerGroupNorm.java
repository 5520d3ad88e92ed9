// Stand-in for the outside package uni.model.model.uni.layer.
package uni.model.model.uni.layer;

import java.util.List;
import java.util.Map;
import uni.model.model.accuracy.Dtype;

/** Group normalization. */
public class UniLayerGroupNorm extends UniLayer {
    private final int numGroups;
    private final float epsilon;

    public UniLayerGroupNorm(String id, int numGroups, float epsilon, List<Shape> outShapes, List<Dtype> outDtypes,
            List<String> history, Map<String, Object> attrs) {
        super(id, outShapes, outDtypes, history, attrs);
        this.numGroups = numGroups;
        this.epsilon = epsilon;
    }

    public int getNumGroups() {
        return numGroups;
    }

    public float getEpsilon() {
        return epsilon;
    }

    @Override
    protected void putParams(Map<String, Object> params) {
        params.put("numGroups", numGroups);
        params.put("epsilon", epsilon);
    }
}

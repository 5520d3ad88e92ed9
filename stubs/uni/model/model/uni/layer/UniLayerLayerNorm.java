// Stand-in for the outside package uni.model.model.uni.layer.
package uni.model.model.uni.layer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import uni.model.model.accuracy.Dtype;

/** Layer normalization over axes. */
public class UniLayerLayerNorm extends UniLayer {
    private final List<Integer> axis;
    private final float epsilon;

    public UniLayerLayerNorm(String id, List<Integer> axis, float epsilon, List<Shape> outShapes,
            List<Dtype> outDtypes, List<String> history, Map<String, Object> attrs) {
        super(id, outShapes, outDtypes, history, attrs);
        this.axis = new ArrayList<>(axis);
        this.epsilon = epsilon;
    }

    public List<Integer> getAxis() {
        return axis;
    }

    public float getEpsilon() {
        return epsilon;
    }

    @Override
    protected void putParams(Map<String, Object> params) {
        params.put("axis", axis);
        params.put("epsilon", epsilon);
    }
}

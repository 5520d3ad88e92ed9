// Stand-in for the outside package uni.model.model.uni.layer.
package uni.model.model.uni.layer;

import java.util.List;
import java.util.Map;
import uni.model.model.accuracy.Dtype;

/** Norm over axes. */
public class UniLayerNorm extends ReduceLayer {
    public UniLayerNorm(String id, List<Integer> axes, boolean keepDims, List<Shape> outShapes, List<Dtype> outDtypes,
            List<String> history, Map<String, Object> attrs) {
        super(id, axes, keepDims, outShapes, outDtypes, history, attrs);
    }
}

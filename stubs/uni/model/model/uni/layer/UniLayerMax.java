// Stand-in for the outside package uni.model.model.uni.layer.
package uni.model.model.uni.layer;

import java.util.List;
import java.util.Map;
import uni.model.model.accuracy.Dtype;

/** Elementwise maximum. */
public class UniLayerMax extends UniLayer {
    public UniLayerMax(String id, List<Shape> outShapes, List<Dtype> outDtypes, List<String> history,
            Map<String, Object> attrs) {
        super(id, outShapes, outDtypes, history, attrs);
    }
}

// Stand-in for the outside package uni.model.model.uni.layer.
package uni.model.model.uni.layer;

import java.util.List;
import java.util.Map;
import uni.model.model.accuracy.Dtype;

/** Gathers the top-k entries along an axis. */
public class UniLayerTopKGather extends SingleAxisLayer {
    public UniLayerTopKGather(String id, int axis, List<Shape> outShapes, List<Dtype> outDtypes, List<String> history,
            Map<String, Object> attrs) {
        super(id, axis, outShapes, outDtypes, history, attrs);
    }
}

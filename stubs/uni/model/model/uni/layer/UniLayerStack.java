// Stand-in for the outside package uni.model.model.uni.layer.
package uni.model.model.uni.layer;

import java.util.List;
import java.util.Map;
import uni.model.model.accuracy.Dtype;

/** Stacks the inputs along a new axis. */
public class UniLayerStack extends SingleAxisLayer {
    public UniLayerStack(String id, Integer axis, List<Shape> outShapes, List<Dtype> outDtypes, List<String> history,
            Map<String, Object> attrs) {
        super(id, axis, outShapes, outDtypes, history, attrs);
    }
}

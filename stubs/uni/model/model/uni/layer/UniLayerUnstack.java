// Stand-in for the outside package uni.model.model.uni.layer.
package uni.model.model.uni.layer;

import java.util.List;
import java.util.Map;
import uni.model.model.accuracy.Dtype;

/** Splits the input along an axis into slices. */
public class UniLayerUnstack extends SingleAxisLayer {
    public UniLayerUnstack(String id, Integer axis, List<Shape> outShapes, List<Dtype> outDtypes, List<String> history,
            Map<String, Object> attrs) {
        super(id, axis, outShapes, outDtypes, history, attrs);
    }
}

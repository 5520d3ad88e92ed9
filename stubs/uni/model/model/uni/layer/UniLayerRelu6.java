// Stand-in for the outside package uni.model.model.uni.layer.
package uni.model.model.uni.layer;

import java.util.List;
import java.util.Map;
import uni.model.model.accuracy.Dtype;

/** Relu clipped at 6. */
public class UniLayerRelu6 extends UniLayerRelu {
    public UniLayerRelu6(String id, List<Shape> outShapes, List<Dtype> outDtypes, List<String> history,
            Map<String, Object> attrs) {
        super(id, 6.0f, outShapes, outDtypes, history, attrs);
    }
}

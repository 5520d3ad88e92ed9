// Stand-in for the outside package uni.model.model.uni.layer.
package uni.model.model.uni.layer;

import java.util.List;
import java.util.Map;
import uni.model.model.accuracy.Dtype;

/** Fully connected layer with its weight layout. */
public class UniLayerFullyConnected extends UniLayer {
    private final Layout weightLayout;

    public UniLayerFullyConnected(String id, Layout weightLayout, List<Shape> outShapes, List<Dtype> outDtypes,
            List<String> history, Map<String, Object> attrs) {
        super(id, outShapes, outDtypes, history, attrs);
        this.weightLayout = weightLayout;
    }

    public Layout getWeightLayout() {
        return weightLayout;
    }

    @Override
    protected void putParams(Map<String, Object> params) {
        params.put("weightLayout", weightLayout);
    }
}

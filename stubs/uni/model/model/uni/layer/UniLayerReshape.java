// Stand-in for the outside package uni.model.model.uni.layer.
package uni.model.model.uni.layer;

import java.util.List;
import java.util.Map;
import uni.model.model.accuracy.Dtype;

/** Reshape to a shape. */
public class UniLayerReshape extends UniLayer {
    private final Shape shape;

    public UniLayerReshape(String id, Shape shape, List<Shape> outShapes, List<Dtype> outDtypes, List<String> history,
            Map<String, Object> attrs) {
        super(id, outShapes, outDtypes, history, attrs);
        this.shape = shape;
    }

    public Shape getShape() {
        return shape;
    }

    @Override
    protected void putParams(Map<String, Object> params) {
        params.put("shape", shape);
    }
}

// Stand-in for the outside package uni.model.model.uni.layer.
package uni.model.model.uni.layer;

import java.util.List;
import java.util.Map;
import uni.model.model.accuracy.Dtype;

/** Broadcast to a shape. */
public class UniLayerBroadcast extends UniLayer {
    private final Shape shape;

    public UniLayerBroadcast(String id, Shape shape, List<Shape> outShapes, List<Dtype> outDtypes,
            List<String> history, Map<String, Object> attrs) {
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

// Stand-in for the outside package uni.model.model.uni.layer.
package uni.model.model.uni.layer;

import java.util.List;
import java.util.Map;
import uni.model.model.accuracy.Dtype;

/** Relu clipped at clippingValue (Float.MAX_VALUE for none). */
public class UniLayerRelu extends UniLayer {
    private final float clippingValue;

    public UniLayerRelu(String id, float clippingValue, List<Shape> outShapes, List<Dtype> outDtypes,
            List<String> history, Map<String, Object> attrs) {
        super(id, outShapes, outDtypes, history, attrs);
        this.clippingValue = clippingValue;
    }

    public float getClippingValue() {
        return clippingValue;
    }

    @Override
    protected void putParams(Map<String, Object> params) {
        params.put("clippingValue", clippingValue);
    }
}

// Stand-in for the outside package uni.model.model.uni.layer.
package uni.model.model.uni.layer;

import java.util.List;
import java.util.Map;
import uni.model.model.accuracy.Dtype;

/** Clips the input to [minValue, maxValue]. */
public class UniLayerClip extends UniLayer {
    private final float minValue;
    private final float maxValue;

    public UniLayerClip(String id, float minValue, float maxValue, List<Shape> outShapes, List<Dtype> outDtypes,
            List<String> history, Map<String, Object> attrs) {
        super(id, outShapes, outDtypes, history, attrs);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public float getMinValue() {
        return minValue;
    }

    public float getMaxValue() {
        return maxValue;
    }

    @Override
    protected void putParams(Map<String, Object> params) {
        params.put("minValue", minValue);
        params.put("maxValue", maxValue);
    }
}

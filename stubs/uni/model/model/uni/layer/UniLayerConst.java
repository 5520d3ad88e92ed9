// Stand-in for the outside package uni.model.model.uni.layer.
package uni.model.model.uni.layer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import uni.model.model.accuracy.Dtype;

/** A constant tensor: its values as floats and its dtype, which is also its one out dtype. */
public class UniLayerConst extends UniLayer {
    private final List<Float> floatData;
    private final Dtype dtype;

    private UniLayerConst(String id, List<Float> floatData, Dtype dtype, List<Shape> outShapes, List<String> history,
            Map<String, Object> attrs) {
        super(id, outShapes, Collections.singletonList(dtype), history, attrs);
        this.floatData = new ArrayList<>(floatData);
        this.dtype = dtype;
    }

    public static UniLayerConst createFromFloatData(String id, List<Float> floatData, Dtype dtype,
            List<Shape> outShapes, List<String> history, Map<String, Object> attrs) {
        return new UniLayerConst(id, floatData, dtype, outShapes, history, attrs);
    }

    public List<Float> getFloatData() {
        return floatData;
    }

    public Dtype getDtype() {
        return dtype;
    }

    /** The extended attributes: the same map as getAttrs. */
    public Map<String, Object> getExtendedAttr() {
        return getAttrs();
    }

    @Override
    protected void putParams(Map<String, Object> params) {
        params.put("floatData", floatData);
        params.put("dtype", dtype);
    }
}

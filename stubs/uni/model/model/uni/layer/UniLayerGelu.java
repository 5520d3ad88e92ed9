// Stand-in for the outside package uni.model.model.uni.layer.
package uni.model.model.uni.layer;

import java.util.List;
import java.util.Map;
import uni.model.model.accuracy.Dtype;

/** Gelu activation, exact or approximate. */
public class UniLayerGelu extends UniLayer {
    private final boolean approximate;

    public UniLayerGelu(String id, boolean approximate, List<Shape> outShapes, List<Dtype> outDtypes,
            List<String> history, Map<String, Object> attrs) {
        super(id, outShapes, outDtypes, history, attrs);
        this.approximate = approximate;
    }

    public boolean getApproximate() {
        return approximate;
    }

    @Override
    protected void putParams(Map<String, Object> params) {
        params.put("approximate", approximate);
    }
}

// Stand-in for the outside package uni.model.model.uni.layer.
package uni.model.model.uni.layer;

import java.util.List;
import java.util.Map;
import uni.model.model.accuracy.Dtype;

/** The k largest values, sorted or not. */
public class UniLayerTopK extends UniLayer {
    private final int k;
    private final boolean sorted;

    public UniLayerTopK(String id, int k, boolean sorted, List<Shape> outShapes, List<Dtype> outDtypes,
            List<String> history, Map<String, Object> attrs) {
        super(id, outShapes, outDtypes, history, attrs);
        this.k = k;
        this.sorted = sorted;
    }

    public int getK() {
        return k;
    }

    public boolean getSorted() {
        return sorted;
    }

    @Override
    protected void putParams(Map<String, Object> params) {
        params.put("k", k);
        params.put("sorted", sorted);
    }
}

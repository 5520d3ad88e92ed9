// Stand-in for the outside package uni.model.model.uni.layer.
package uni.model.model.uni.layer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import kotlin.Pair;
import uni.model.model.accuracy.Dtype;

/** Constant padding: one (before, after) pair per axis. */
public class UniLayerPad extends UniLayer {
    private final List<Pair<Integer, Integer>> padList;
    private final float constantValues;

    public UniLayerPad(String id, List<Pair<Integer, Integer>> padList, float constantValues, List<Shape> outShapes,
            List<Dtype> outDtypes, List<String> history, Map<String, Object> attrs) {
        super(id, outShapes, outDtypes, history, attrs);
        this.padList = new ArrayList<>(padList);
        this.constantValues = constantValues;
    }

    public List<Pair<Integer, Integer>> getPadList() {
        return padList;
    }

    public float getConstantValues() {
        return constantValues;
    }

    @Override
    protected void putParams(Map<String, Object> params) {
        params.put("padList", padList);
        params.put("constantValues", constantValues);
    }
}

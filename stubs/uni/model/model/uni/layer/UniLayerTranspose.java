// Stand-in for the outside package uni.model.model.uni.layer.
package uni.model.model.uni.layer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import uni.model.model.accuracy.Dtype;

/** Permutes the axes: out axis i is in axis axisSelect[i]. */
public class UniLayerTranspose extends UniLayer {
    private final List<Integer> axisSelect;

    public UniLayerTranspose(String id, List<Integer> axisSelect, List<Shape> outShapes, List<Dtype> outDtypes,
            List<String> history, Map<String, Object> attrs) {
        super(id, outShapes, outDtypes, history, attrs);
        this.axisSelect = new ArrayList<>(axisSelect);
    }

    public List<Integer> getAxisSelect() {
        return axisSelect;
    }

    @Override
    protected void putParams(Map<String, Object> params) {
        params.put("axisSelect", axisSelect);
    }
}

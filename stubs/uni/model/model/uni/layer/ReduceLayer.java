// Stand-in for the outside package uni.model.model.uni.layer.
package uni.model.model.uni.layer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import uni.model.model.accuracy.Dtype;

/** A reduction over axes, which keeps the reduced dims (as size 1) or drops them. */
abstract class ReduceLayer extends UniLayer {
    private final List<Integer> axes;
    private final boolean keepDims;

    ReduceLayer(String id, List<Integer> axes, boolean keepDims, List<Shape> outShapes, List<Dtype> outDtypes,
            List<String> history, Map<String, Object> attrs) {
        super(id, outShapes, outDtypes, history, attrs);
        this.axes = new ArrayList<>(axes);
        this.keepDims = keepDims;
    }

    public List<Integer> getAxes() {
        return axes;
    }

    public boolean getKeepDims() {
        return keepDims;
    }

    @Override
    protected void putParams(Map<String, Object> params) {
        params.put("axes", axes);
        params.put("keepDims", keepDims);
    }
}

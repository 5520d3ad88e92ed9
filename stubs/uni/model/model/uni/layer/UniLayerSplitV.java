// Stand-in for the outside package uni.model.model.uni.layer.
package uni.model.model.uni.layer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import uni.model.model.accuracy.Dtype;

/** Split into parts of the given sizes along splitDim. */
public class UniLayerSplitV extends UniLayer {
    private final List<Integer> splitSizes;
    private final int splitDim;

    public UniLayerSplitV(String id, List<Integer> splitSizes, int splitDim, List<Shape> outShapes,
            List<Dtype> outDtypes, List<String> history, Map<String, Object> attrs) {
        super(id, outShapes, outDtypes, history, attrs);
        this.splitSizes = new ArrayList<>(splitSizes);
        this.splitDim = splitDim;
    }

    public List<Integer> getSplitSizes() {
        return splitSizes;
    }

    public int getSplitDim() {
        return splitDim;
    }

    @Override
    protected void putParams(Map<String, Object> params) {
        params.put("splitSizes", splitSizes);
        params.put("splitDim", splitDim);
    }
}

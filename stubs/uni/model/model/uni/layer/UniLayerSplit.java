// Stand-in for the outside package uni.model.model.uni.layer.
package uni.model.model.uni.layer;

import java.util.List;
import java.util.Map;
import uni.model.model.accuracy.Dtype;

/** Even split into numSplit parts along splitDim. */
public class UniLayerSplit extends UniLayer {
    private final int numSplit;
    private final int splitDim;

    public UniLayerSplit(String id, int numSplit, int splitDim, List<Shape> outShapes, List<Dtype> outDtypes,
            List<String> history, Map<String, Object> attrs) {
        super(id, outShapes, outDtypes, history, attrs);
        this.numSplit = numSplit;
        this.splitDim = splitDim;
    }

    public int getNumSplit() {
        return numSplit;
    }

    public int getSplitDim() {
        return splitDim;
    }

    @Override
    protected void putParams(Map<String, Object> params) {
        params.put("numSplit", numSplit);
        params.put("splitDim", splitDim);
    }
}

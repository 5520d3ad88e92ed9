// Stand-in for the outside package uni.model.model.uni.layer.
package uni.model.model.uni.layer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import uni.model.model.accuracy.Dtype;

/** Box decoding with scale factors, code size, clipping window and coordinate orientation. */
public class UniLayerDecode extends UniLayer {
    private final List<Integer> scaleFactors;
    private final int codeSize;
    private final List<Float> clippingList;
    private final String coordinateOrientation;

    public UniLayerDecode(String id, List<Integer> scaleFactors, int codeSize, List<Float> clippingList,
            String coordinateOrientation, List<Shape> outShapes, List<Dtype> outDtypes, List<String> history,
            Map<String, Object> attrs) {
        super(id, outShapes, outDtypes, history, attrs);
        this.scaleFactors = new ArrayList<>(scaleFactors);
        this.codeSize = codeSize;
        this.clippingList = new ArrayList<>(clippingList);
        this.coordinateOrientation = coordinateOrientation;
    }

    public List<Integer> getScaleFactors() {
        return scaleFactors;
    }

    public int getCodeSize() {
        return codeSize;
    }

    public List<Float> getClippingList() {
        return clippingList;
    }

    public String getCoordinateOrientation() {
        return coordinateOrientation;
    }

    @Override
    protected void putParams(Map<String, Object> params) {
        params.put("scaleFactors", scaleFactors);
        params.put("codeSize", codeSize);
        params.put("clippingList", clippingList);
        params.put("coordinateOrientation", coordinateOrientation);
    }
}

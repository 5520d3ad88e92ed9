// Stand-in for the outside package uni.model.model.uni.layer.
package uni.model.model.uni.layer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import uni.model.model.accuracy.Dtype;

/** Strided slice with begin, end, stride and the five masks. */
public class UniLayerStrideSlice extends UniLayer {
    private final List<Integer> begin;
    private final List<Integer> end;
    private final List<Integer> stride;
    private final int beginMask;
    private final int endMask;
    private final int ellipsisMask;
    private final int newAxisMask;
    private final int shrinkAxisMask;

    public UniLayerStrideSlice(String id, List<Integer> begin, List<Integer> end, List<Integer> stride, int beginMask,
            int endMask, int ellipsisMask, int newAxisMask, int shrinkAxisMask, List<Shape> outShapes,
            List<Dtype> outDtypes, List<String> history, Map<String, Object> attrs) {
        super(id, outShapes, outDtypes, history, attrs);
        this.begin = new ArrayList<>(begin);
        this.end = new ArrayList<>(end);
        this.stride = new ArrayList<>(stride);
        this.beginMask = beginMask;
        this.endMask = endMask;
        this.ellipsisMask = ellipsisMask;
        this.newAxisMask = newAxisMask;
        this.shrinkAxisMask = shrinkAxisMask;
    }

    public List<Integer> getBegin() {
        return begin;
    }

    public List<Integer> getEnd() {
        return end;
    }

    public List<Integer> getStride() {
        return stride;
    }

    public int getBeginMask() {
        return beginMask;
    }

    public int getEndMask() {
        return endMask;
    }

    @Override
    protected void putParams(Map<String, Object> params) {
        params.put("begin", begin);
        params.put("end", end);
        params.put("stride", stride);
        params.put("beginMask", beginMask);
        params.put("endMask", endMask);
        params.put("ellipsisMask", ellipsisMask);
        params.put("newAxisMask", newAxisMask);
        params.put("shrinkAxisMask", shrinkAxisMask);
    }
}

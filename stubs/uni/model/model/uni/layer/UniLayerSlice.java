// Stand-in for the outside package uni.model.model.uni.layer.
package uni.model.model.uni.layer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import uni.model.model.accuracy.Dtype;

/** Slice of size elements from begin on each axis (-1: to the end). */
public class UniLayerSlice extends UniLayer {
    private final List<Integer> begin;
    private final List<Integer> size;

    public UniLayerSlice(String id, List<Integer> begin, List<Integer> size, List<Shape> outShapes,
            List<Dtype> outDtypes, List<String> history, Map<String, Object> attrs) {
        super(id, outShapes, outDtypes, history, attrs);
        this.begin = new ArrayList<>(begin);
        this.size = new ArrayList<>(size);
    }

    public List<Integer> getBegin() {
        return begin;
    }

    public List<Integer> getSize() {
        return size;
    }

    @Override
    protected void putParams(Map<String, Object> params) {
        params.put("begin", begin);
        params.put("size", size);
    }
}

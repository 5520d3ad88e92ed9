// Stand-in for the outside package uni.model.model.uni.layer.
package uni.model.model.uni.layer;

import java.util.List;
import java.util.Map;
import uni.model.model.accuracy.Dtype;

/** A layer whose one parameter is an axis. */
abstract class SingleAxisLayer extends UniLayer {
    private final int axis;

    SingleAxisLayer(String id, int axis, List<Shape> outShapes, List<Dtype> outDtypes, List<String> history,
            Map<String, Object> attrs) {
        super(id, outShapes, outDtypes, history, attrs);
        this.axis = axis;
    }

    public int getAxis() {
        return axis;
    }

    @Override
    protected void putParams(Map<String, Object> params) {
        params.put("axis", axis);
    }
}

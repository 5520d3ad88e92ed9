// Stand-in for the outside package uni.model.model.uni.layer.
package uni.model.model.uni.layer;

import java.util.List;
import java.util.Map;
import uni.model.model.accuracy.Dtype;

/** Resize to height by width. */
public class UniLayerResize extends ResizeLayer {
    public UniLayerResize(String id, int height, int width, ResizeMethod method, DataFormat dataFormat,
            List<Shape> outShapes, List<Dtype> outDtypes, List<String> history, Map<String, Object> attrs) {
        super(id, height, width, method, dataFormat, outShapes, outDtypes, history, attrs);
    }
}

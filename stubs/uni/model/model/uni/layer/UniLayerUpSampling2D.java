// Stand-in for the outside package uni.model.model.uni.layer.
package uni.model.model.uni.layer;

import java.util.List;
import java.util.Map;
import uni.model.model.accuracy.Dtype;

/** Up-sampling to height by width. */
public class UniLayerUpSampling2D extends ResizeLayer {
    public UniLayerUpSampling2D(String id, int height, int width, ResizeMethod method, DataFormat dataFormat,
            List<Shape> outShapes, List<Dtype> outDtypes, List<String> history, Map<String, Object> attrs) {
        super(id, height, width, method, dataFormat, outShapes, outDtypes, history, attrs);
    }
}

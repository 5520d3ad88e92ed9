// Stand-in for the outside package uni.model.model.uni.layer.
package uni.model.model.uni.layer;

import java.util.List;
import java.util.Map;
import uni.model.model.accuracy.Dtype;

/** Non-max suppression of oriented boxes per class. */
public class UniLayerMultiClassNonMaxSuppressionOBB extends NmsLayer {
    public UniLayerMultiClassNonMaxSuppressionOBB(String id, Float scoreThreshold, Float iouThreshold,
            int maxDetections, List<Shape> outShapes, List<Dtype> outDtypes, List<String> history,
            Map<String, Object> attrs) {
        super(id, scoreThreshold, iouThreshold, maxDetections, outShapes, outDtypes, history, attrs);
    }
}

// Stand-in for the outside package uni.model.model.uni.layer.
package uni.model.model.uni.layer;

import java.util.List;
import java.util.Map;
import uni.model.model.accuracy.Dtype;

/** Non-max suppression per class: score and overlap (IoU) thresholds and the most detections kept. */
abstract class NmsLayer extends UniLayer {
    private final float scoreThreshold;
    private final float iouThreshold;
    private final int maxDetections;

    NmsLayer(String id, float scoreThreshold, float iouThreshold, int maxDetections, List<Shape> outShapes,
            List<Dtype> outDtypes, List<String> history, Map<String, Object> attrs) {
        super(id, outShapes, outDtypes, history, attrs);
        this.scoreThreshold = scoreThreshold;
        this.iouThreshold = iouThreshold;
        this.maxDetections = maxDetections;
    }

    public float getScoreThreshold() {
        return scoreThreshold;
    }

    public float getIouThreshold() {
        return iouThreshold;
    }

    public int getMaxDetections() {
        return maxDetections;
    }

    @Override
    protected void putParams(Map<String, Object> params) {
        params.put("scoreThreshold", scoreThreshold);
        params.put("iouThreshold", iouThreshold);
        params.put("maxDetections", maxDetections);
    }
}

// Stand-in for the outside package uni.model.model.uni.layer.
package uni.model.model.uni.layer;

import java.util.List;
import java.util.Map;
import uni.model.model.accuracy.Dtype;

/** Batch normalization with its moving mean and variance names and epsilon. */
public class UniLayerFusedBatchNorm extends UniLayer {
    private final String movingMean;
    private final String movingVariance;
    private final float epsilon;

    public UniLayerFusedBatchNorm(String id, String movingMean, String movingVariance, Float epsilon,
            List<Shape> outShapes, List<Dtype> outDtypes, List<String> history, Map<String, Object> attrs) {
        super(id, outShapes, outDtypes, history, attrs);
        this.movingMean = movingMean;
        this.movingVariance = movingVariance;
        this.epsilon = epsilon;
    }

    public float getEpsilon() {
        return epsilon;
    }

    @Override
    protected void putParams(Map<String, Object> params) {
        params.put("movingMean", movingMean);
        params.put("movingVariance", movingVariance);
        params.put("epsilon", epsilon);
    }
}

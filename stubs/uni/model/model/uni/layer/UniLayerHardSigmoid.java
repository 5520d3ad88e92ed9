// Stand-in for the outside package uni.model.model.uni.layer.
package uni.model.model.uni.layer;

import java.util.List;
import java.util.Map;
import uni.model.model.accuracy.Dtype;

/** Hard sigmoid max(0, min(1, alpha * x + beta)). */
public class UniLayerHardSigmoid extends UniLayer {
    private final float alpha;
    private final float beta;

    public UniLayerHardSigmoid(String id, float alpha, float beta, List<Shape> outShapes, List<Dtype> outDtypes,
            List<String> history, Map<String, Object> attrs) {
        super(id, outShapes, outDtypes, history, attrs);
        this.alpha = alpha;
        this.beta = beta;
    }

    public float getAlpha() {
        return alpha;
    }

    public float getBeta() {
        return beta;
    }

    @Override
    protected void putParams(Map<String, Object> params) {
        params.put("alpha", alpha);
        params.put("beta", beta);
    }
}

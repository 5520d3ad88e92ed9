// Stand-in for the outside package uni.model.model.uni.layer.
package uni.model.model.uni.layer;

import java.util.List;
import java.util.Map;
import uni.model.model.accuracy.Dtype;

/** Matrix product, each side optionally transposed. */
public class UniLayerMatmul extends UniLayer {
    private final boolean transposeA;
    private final boolean transposeB;

    public UniLayerMatmul(String id, boolean transposeA, boolean transposeB, List<Shape> outShapes,
            List<Dtype> outDtypes, List<String> history, Map<String, Object> attrs) {
        super(id, outShapes, outDtypes, history, attrs);
        this.transposeA = transposeA;
        this.transposeB = transposeB;
    }

    public boolean getTransposeA() {
        return transposeA;
    }

    public boolean getTransposeB() {
        return transposeB;
    }

    @Override
    protected void putParams(Map<String, Object> params) {
        params.put("transposeA", transposeA);
        params.put("transposeB", transposeB);
    }
}

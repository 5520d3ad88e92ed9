// Stand-in for the outside package uni.model.model.uni.layer.
package uni.model.model.uni.layer;

import java.util.List;
import java.util.Map;
import uni.model.model.accuracy.Dtype;

/** Average pooling. */
public class UniLayerAvgPool extends WindowLayer {
    public UniLayerAvgPool(String id, int kh, int kw, int sh, int sw, int phBefore, int phAfter, int pwBefore,
            int pwAfter, DataFormat dataFormat, List<Shape> outShapes, List<Dtype> outDtypes, List<String> history,
            Map<String, Object> attrs) {
        super(id, kh, kw, sh, sw, phBefore, phAfter, pwBefore, pwAfter, dataFormat, outShapes, outDtypes, history,
                attrs);
    }
}

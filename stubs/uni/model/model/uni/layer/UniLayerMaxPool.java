// Stand-in for the outside package uni.model.model.uni.layer.
package uni.model.model.uni.layer;

import java.util.List;
import java.util.Map;
import uni.model.model.accuracy.Dtype;

/** Max pooling; its constructor takes the data format after the out shapes and dtypes. */
public class UniLayerMaxPool extends WindowLayer {
    public UniLayerMaxPool(String id, int kh, int kw, int sh, int sw, int phBefore, int phAfter, int pwBefore,
            int pwAfter, List<Shape> outShapes, List<Dtype> outDtypes, DataFormat dataFormat, List<String> history,
            Map<String, Object> attrs) {
        super(id, kh, kw, sh, sw, phBefore, phAfter, pwBefore, pwAfter, dataFormat, outShapes, outDtypes, history,
                attrs);
    }
}

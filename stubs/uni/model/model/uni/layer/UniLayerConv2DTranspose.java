// Stand-in for the outside package uni.model.model.uni.layer.
package uni.model.model.uni.layer;

import java.util.List;
import java.util.Map;
import uni.model.model.accuracy.Dtype;

/**
 * Transposed 2-D convolution. The four pads come as height before, height after, width before, width
 * after, then the output paddings after the data.
 */
public class UniLayerConv2DTranspose extends WindowLayer {
    private final int outputPHAfter;
    private final int outputPWAfter;
    private final Layout weightsLayout;

    public UniLayerConv2DTranspose(String id, int kh, int kw, int sh, int sw, int phBefore, int phAfter, int pwBefore,
            int pwAfter, int outputPHAfter, int outputPWAfter, DataFormat dataFormat, Layout weightsLayout,
            List<Shape> outShapes, List<Dtype> outDtypes, List<String> history, Map<String, Object> attrs) {
        super(id, kh, kw, sh, sw, phBefore, phAfter, pwBefore, pwAfter, dataFormat, outShapes, outDtypes, history,
                attrs);
        this.outputPHAfter = outputPHAfter;
        this.outputPWAfter = outputPWAfter;
        this.weightsLayout = weightsLayout;
    }

    public int getOutputPHAfter() {
        return outputPHAfter;
    }

    public int getOutputPWAfter() {
        return outputPWAfter;
    }

    public Layout getWeightsLayout() {
        return weightsLayout;
    }

    @Override
    protected void putParams(Map<String, Object> params) {
        putWindow(params);
        params.put("outputPHAfter", outputPHAfter);
        params.put("outputPWAfter", outputPWAfter);
        params.put("dataFormat", getDataFormat());
        params.put("weightsLayout", weightsLayout);
    }
}

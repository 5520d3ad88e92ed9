// Stand-in for the outside package uni.model.model.uni.layer.
package uni.model.model.uni.layer;

import java.util.List;
import java.util.Map;
import uni.model.model.accuracy.Dtype;

/**
 * Transposed 2-D convolution. The four pads come as height before, height after, width before, width
 * after, then the output paddings after the data.
 */
public class UniLayerConv2DTranspose extends UniLayer {
    private final int kh;
    private final int kw;
    private final int sh;
    private final int sw;
    private final int phBefore;
    private final int phAfter;
    private final int pwBefore;
    private final int pwAfter;
    private final int outputPHAfter;
    private final int outputPWAfter;
    private final DataFormat dataFormat;
    private final Layout weightsLayout;

    public UniLayerConv2DTranspose(String id, int kh, int kw, int sh, int sw, int phBefore, int phAfter, int pwBefore,
            int pwAfter, int outputPHAfter, int outputPWAfter, DataFormat dataFormat, Layout weightsLayout,
            List<Shape> outShapes, List<Dtype> outDtypes, List<String> history, Map<String, Object> attrs) {
        super(id, outShapes, outDtypes, history, attrs);
        this.kh = kh;
        this.kw = kw;
        this.sh = sh;
        this.sw = sw;
        this.phBefore = phBefore;
        this.phAfter = phAfter;
        this.pwBefore = pwBefore;
        this.pwAfter = pwAfter;
        this.outputPHAfter = outputPHAfter;
        this.outputPWAfter = outputPWAfter;
        this.dataFormat = dataFormat;
        this.weightsLayout = weightsLayout;
    }

    public int getKH() {
        return kh;
    }

    public int getKW() {
        return kw;
    }

    public int getSH() {
        return sh;
    }

    public int getSW() {
        return sw;
    }

    public int getPHAfter() {
        return phAfter;
    }

    public int getPHBefore() {
        return phBefore;
    }

    public int getPWBefore() {
        return pwBefore;
    }

    public int getPWAfter() {
        return pwAfter;
    }

    public int getOutputPHAfter() {
        return outputPHAfter;
    }

    public int getOutputPWAfter() {
        return outputPWAfter;
    }

    public DataFormat getDataFormat() {
        return dataFormat;
    }

    public Layout getWeightsLayout() {
        return weightsLayout;
    }

    @Override
    protected void putParams(Map<String, Object> params) {
        params.put("kh", kh);
        params.put("kw", kw);
        params.put("sh", sh);
        params.put("sw", sw);
        params.put("phBefore", phBefore);
        params.put("phAfter", phAfter);
        params.put("pwBefore", pwBefore);
        params.put("pwAfter", pwAfter);
        params.put("outputPHAfter", outputPHAfter);
        params.put("outputPWAfter", outputPWAfter);
        params.put("dataFormat", dataFormat);
        params.put("weightsLayout", weightsLayout);
    }
}

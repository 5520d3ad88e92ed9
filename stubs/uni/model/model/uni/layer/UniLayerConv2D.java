// Stand-in for the outside package uni.model.model.uni.layer.
package uni.model.model.uni.layer;

import java.util.List;
import java.util.Map;
import uni.model.model.accuracy.Dtype;

/**
 * 2-D convolution: kernel, stride, height pads, width pads, dilation rates, groups, data format and
 * weights layout.
 */
public class UniLayerConv2D extends UniLayer {
    private final int kh;
    private final int kw;
    private final int sh;
    private final int sw;
    private final int phBefore;
    private final int phAfter;
    private final int pwBefore;
    private final int pwAfter;
    private final int rate0;
    private final int rate1;
    private final int group;
    private final DataFormat dataFormat;
    private final Layout weightsLayout;

    public UniLayerConv2D(String id, int kh, int kw, int sh, int sw, int phBefore, int phAfter, int pwBefore,
            int pwAfter, int rate0, int rate1, int group, DataFormat dataFormat, Layout weightsLayout,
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
        this.rate0 = rate0;
        this.rate1 = rate1;
        this.group = group;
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

    public int getPHBefore() {
        return phBefore;
    }

    public int getPHAfter() {
        return phAfter;
    }

    public int getPWBefore() {
        return pwBefore;
    }

    public int getPWAfter() {
        return pwAfter;
    }

    public int getRate0() {
        return rate0;
    }

    public int getRate1() {
        return rate1;
    }

    public int getGroup() {
        return group;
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
        params.put("rate0", rate0);
        params.put("rate1", rate1);
        params.put("group", group);
        params.put("dataFormat", dataFormat);
        params.put("weightsLayout", weightsLayout);
    }
}

// Stand-in for the outside package uni.model.model.uni.layer.
package uni.model.model.uni.layer;

import java.util.List;
import java.util.Map;
import uni.model.model.accuracy.Dtype;

/**
 * 2-D convolution: kernel, stride, height pads, width pads, dilation rates, groups, data format and
 * weights layout.
 */
public class UniLayerConv2D extends WindowLayer {
    private final int rate0;
    private final int rate1;
    private final int group;
    private final Layout weightsLayout;

    public UniLayerConv2D(String id, int kh, int kw, int sh, int sw, int phBefore, int phAfter, int pwBefore,
            int pwAfter, int rate0, int rate1, int group, DataFormat dataFormat, Layout weightsLayout,
            List<Shape> outShapes, List<Dtype> outDtypes, List<String> history, Map<String, Object> attrs) {
        super(id, kh, kw, sh, sw, phBefore, phAfter, pwBefore, pwAfter, dataFormat, outShapes, outDtypes, history,
                attrs);
        this.rate0 = rate0;
        this.rate1 = rate1;
        this.group = group;
        this.weightsLayout = weightsLayout;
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

    public Layout getWeightsLayout() {
        return weightsLayout;
    }

    @Override
    protected void putParams(Map<String, Object> params) {
        putWindow(params);
        params.put("rate0", rate0);
        params.put("rate1", rate1);
        params.put("group", group);
        params.put("dataFormat", getDataFormat());
        params.put("weightsLayout", weightsLayout);
    }
}

// Stand-in for the outside package uni.model.model.uni.layer.
package uni.model.model.uni.layer;

import java.util.List;
import java.util.Map;
import uni.model.model.accuracy.Dtype;

/** A layer that slides a window: kernel, stride, height pads then width pads, and the data format. */
abstract class WindowLayer extends UniLayer {
    private final int kh;
    private final int kw;
    private final int sh;
    private final int sw;
    private final int phBefore;
    private final int phAfter;
    private final int pwBefore;
    private final int pwAfter;
    private final DataFormat dataFormat;

    WindowLayer(String id, int kh, int kw, int sh, int sw, int phBefore, int phAfter, int pwBefore, int pwAfter,
            DataFormat dataFormat, List<Shape> outShapes, List<Dtype> outDtypes, List<String> history,
            Map<String, Object> attrs) {
        super(id, outShapes, outDtypes, history, attrs);
        this.kh = kh;
        this.kw = kw;
        this.sh = sh;
        this.sw = sw;
        this.phBefore = phBefore;
        this.phAfter = phAfter;
        this.pwBefore = pwBefore;
        this.pwAfter = pwAfter;
        this.dataFormat = dataFormat;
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

    public DataFormat getDataFormat() {
        return dataFormat;
    }

    /** Puts the kernel, stride and pads. */
    void putWindow(Map<String, Object> params) {
        params.put("kh", kh);
        params.put("kw", kw);
        params.put("sh", sh);
        params.put("sw", sw);
        params.put("phBefore", phBefore);
        params.put("phAfter", phAfter);
        params.put("pwBefore", pwBefore);
        params.put("pwAfter", pwAfter);
    }

    @Override
    protected void putParams(Map<String, Object> params) {
        putWindow(params);
        params.put("dataFormat", dataFormat);
    }
}

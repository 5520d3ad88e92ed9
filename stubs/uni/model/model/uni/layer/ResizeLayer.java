// Stand-in for the outside package uni.model.model.uni.layer.
package uni.model.model.uni.layer;

import java.util.List;
import java.util.Map;
import uni.model.model.accuracy.Dtype;

/** A layer that scales its input to height by width with a resize method. */
abstract class ResizeLayer extends UniLayer {
    private final int height;
    private final int width;
    private final ResizeMethod method;
    private final DataFormat dataFormat;

    ResizeLayer(String id, int height, int width, ResizeMethod method, DataFormat dataFormat, List<Shape> outShapes,
            List<Dtype> outDtypes, List<String> history, Map<String, Object> attrs) {
        super(id, outShapes, outDtypes, history, attrs);
        this.height = height;
        this.width = width;
        this.method = method;
        this.dataFormat = dataFormat;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public ResizeMethod getMethod() {
        return method;
    }

    public DataFormat getDataFormat() {
        return dataFormat;
    }

    @Override
    protected void putParams(Map<String, Object> params) {
        params.put("height", height);
        params.put("width", width);
        params.put("method", method);
        params.put("dataFormat", dataFormat);
    }
}

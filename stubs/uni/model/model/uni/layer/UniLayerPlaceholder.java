// Stand-in for the outside package uni.model.model.uni.layer.
package uni.model.model.uni.layer;

import java.util.List;
import java.util.Map;
import uni.model.model.accuracy.Dtype;

/** A network input with its ordinal, element type and data format. */
public class UniLayerPlaceholder extends UniLayer {
    private final int ordinal;
    private final PlaceholderDtype placeholderDtype;
    private final DataFormat dataFormat;

    public UniLayerPlaceholder(String id, Integer ordinal, PlaceholderDtype placeholderDtype, DataFormat dataFormat,
            List<Shape> outShapes, List<Dtype> outDtypes, List<String> history, Map<String, Object> attrs) {
        super(id, outShapes, outDtypes, history, attrs);
        this.ordinal = ordinal;
        this.placeholderDtype = placeholderDtype;
        this.dataFormat = dataFormat;
    }

    public int getOrdinal() {
        return ordinal;
    }

    public DataFormat getDataFormat() {
        return dataFormat;
    }

    @Override
    protected void putParams(Map<String, Object> params) {
        params.put("ordinal", ordinal);
        params.put("placeholderDtype", placeholderDtype);
        params.put("dataFormat", dataFormat);
    }
}

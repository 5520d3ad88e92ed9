// Stand-in for the outside package uni.model.model.uni.layer.
package uni.model.model.uni.layer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import uni.model.model.accuracy.Dtype;

/** A network output with its ordinal; it has no out shapes or dtypes. */
public class UniLayerOutput extends UniLayer {
    private final int ordinal;

    public UniLayerOutput(String id, Integer ordinal, List<String> history, Map<String, Object> attrs) {
        super(id, new ArrayList<>(), new ArrayList<>(), history, attrs);
        this.ordinal = ordinal;
    }

    public int getOrdinal() {
        return ordinal;
    }

    @Override
    protected void putParams(Map<String, Object> params) {
        params.put("ordinal", ordinal);
    }
}

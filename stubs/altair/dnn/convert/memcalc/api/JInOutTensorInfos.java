// Stand-in for the outside memcalc API: the advisor's result for one fln, or why it could not serve it.
package altair.dnn.convert.memcalc.api;

import java.util.Collections;
import java.util.List;

public class JInOutTensorInfos {
    private final boolean valid;
    private final String message;
    private final List<JInTensorInfo> inTensorInfos;
    private final List<JOutTensorInfo> outTensorInfos;

    private JInOutTensorInfos(boolean valid, String message, List<JInTensorInfo> inTensorInfos,
                              List<JOutTensorInfo> outTensorInfos) {
        this.valid = valid;
        this.message = message;
        this.inTensorInfos = inTensorInfos;
        this.outTensorInfos = outTensorInfos;
    }

    public static JInOutTensorInfos valid(List<JInTensorInfo> inTensorInfos, List<JOutTensorInfo> outTensorInfos) {
        return new JInOutTensorInfos(true, "", inTensorInfos, outTensorInfos);
    }

    public static JInOutTensorInfos invalid(String message) {
        return new JInOutTensorInfos(false, message, Collections.emptyList(), Collections.emptyList());
    }

    public boolean isValid() { return valid; }

    public String getMessage() { return message; }

    public List<JInTensorInfo> getInTensorInfos() { return inTensorInfos; }

    public List<JOutTensorInfo> getOutTensorInfos() { return outTensorInfos; }
}

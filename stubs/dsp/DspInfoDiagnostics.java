// Stand-in for the outside DSP advisor: the advisor results of the flns seen so far (immutable).
package dsp;

import altair.dnn.convert.memcalc.api.JInOutTensorInfos;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DspInfoDiagnostics {
    public static final DspInfoDiagnostics empty = new DspInfoDiagnostics(Collections.emptyList());

    private final List<JInOutTensorInfos> results;

    private DspInfoDiagnostics(List<JInOutTensorInfos> results) {
        this.results = results;
    }

    public static DspInfoDiagnostics fromJava(JInOutTensorInfos result) {
        return empty.plus(result);
    }

    public DspInfoDiagnostics plus(JInOutTensorInfos result) {
        List<JInOutTensorInfos> all = new ArrayList<>(results);
        all.add(result);
        return new DspInfoDiagnostics(Collections.unmodifiableList(all));
    }

    @Override
    public String toString() {
        int invalid = 0;
        for (JInOutTensorInfos r : results) {
            if (!r.isValid()) invalid++;
        }
        return "DspInfoDiagnostics(" + results.size() + " flns, " + invalid + " invalid)";
    }
}

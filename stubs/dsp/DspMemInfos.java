// Stand-in for the outside DSP advisor: accumulates the per-fln results (DspMemOfFln) of a net.
package dsp;

import altair.dnn.convert.memcalc.api.JFlnDesc;
import altair.dnn.convert.memcalc.api.JOutTensorInfo;
import execution_model.TensorId;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

public class DspMemInfos {
    private final Map<TensorId, DspTensorMemInfo> memByTensor = new LinkedHashMap<>();
    private final Map<String, JFlnDesc> flnDescs = new LinkedHashMap<>();
    private final Map<String, List<JOutTensorInfo>> outTensorInfos = new LinkedHashMap<>();
    private DspInfoDiagnostics diagnostics = DspInfoDiagnostics.empty;

    public static DspMemInfos empty() {
        return new DspMemInfos();
    }

    /** A later fln overwrites the entries of an earlier one with the same tensor or fln id. */
    public void add(DspMemOfFln mem) {
        String flnId = mem.flnDesc.getFlnId();
        memByTensor.putAll(mem.memByTensor);
        flnDescs.put(flnId, mem.flnDesc);
        outTensorInfos.put(flnId, mem.inOutTensorInfos.getOutTensorInfos());
        diagnostics = diagnostics.plus(mem.inOutTensorInfos);
    }

    public DspTensorMemInfo getMemByTensor(TensorId tid) {
        DspTensorMemInfo mem = memByTensor.get(tid);
        if (mem == null) {
            throw new NoSuchElementException("no DSP memory info for tensor " + tid);
        }
        return mem;
    }

    public Map<TensorId, DspTensorMemInfo> allTensorMems() {
        return memByTensor;
    }

    public DspInfoDiagnostics getDspDiagnostics() {
        return diagnostics;
    }

    public Map<String, JFlnDesc> getJFlnDescMem() {
        return flnDescs;
    }

    public Map<String, List<JOutTensorInfo>> allOutTensorInfos() {
        return outTensorInfos;
    }
}

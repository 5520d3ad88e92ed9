// Stand-in for the outside DSP advisor: the qtypes the advisor gives one fln.
package dsp;

import kotlin.Pair;
import uni_extensions.common.Xtype;

import java.util.List;
import java.util.Optional;

public class DspQTypeInfo {
    public final List<Pair<Xtype, Optional<QTypeAdvisorAction>>> inputQInfos;
    public final List<Xtype> outputQInfos;
    public final Optional<List<String>> errorMsgs;

    public DspQTypeInfo(List<Pair<Xtype, Optional<QTypeAdvisorAction>>> inputQInfos, List<Xtype> outputQInfos,
                        Optional<List<String>> errorMsgs) {
        this.inputQInfos = inputQInfos;
        this.outputQInfos = outputQInfos;
        this.errorMsgs = errorMsgs;
    }
}

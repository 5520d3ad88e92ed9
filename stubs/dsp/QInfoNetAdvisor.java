// Stand-in for the outside DSP advisor: gives the qtype infos of a net, by fln id.
package dsp;

import java.util.Map;

public interface QInfoNetAdvisor {
    Map<String, DspQTypeInfo> getDspQInfoByNodeName();
}

// Stand-in for the outside DSP advisor's per-layer rules. Plain rule instead of the device's: a conv
// needs a scratch buffer when it unrolls a window over several channels (kh * kw > 1 and inCh > 1).
package dsp;

import altair.dnn.convert.memcalc.api.JWindowDesc;
import altair.dnn.convert.memcalc.api.layers.JConvLayer;

public class DspLayerAdvisor {

    public static boolean conv2dHasScratch(JConvLayer conv, int inCh, int outCh) {
        JWindowDesc w = conv.getWindow();
        return w.getKh() * w.getKw() > 1 && inCh > 1;
    }
}

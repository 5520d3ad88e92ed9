// Stand-in for the outside memcalc API: a conv layer as the DSP advisor sees it.
package altair.dnn.convert.memcalc.api.layers;

import altair.dnn.convert.memcalc.api.JWindowDesc;

public class JConvLayer {
    private final String id;
    private final String layerType;
    private final JWindowDesc window;
    private final int groups;
    private final int rh, rw;

    public JConvLayer(String id, String layerType, JWindowDesc window, int groups, int rh, int rw) {
        this.id = id;
        this.layerType = layerType;
        this.window = window;
        this.groups = groups;
        this.rh = rh;
        this.rw = rw;
    }

    public JWindowDesc getWindow() { return window; }

    public int getGroups() { return groups; }
}

// Stand-in for the outside memcalc API: one fln as the DSP advisor sees it.
package altair.dnn.convert.memcalc.api;

import java.util.List;

public class JFlnDesc {
    private final String flnId;
    private final List<JLayerDesc> layers;
    private final List<JTensorDesc> inputs;
    private final List<JFlnEdge> edges;

    /**
     * @param layers the fln's layers in execution order
     * @param inputs the fln's input tensors, in the order the in-infos are returned
     * @param edges  the fln edges that touch this fln
     */
    public JFlnDesc(String flnId, List<JLayerDesc> layers, List<JTensorDesc> inputs, List<JFlnEdge> edges) {
        this.flnId = flnId;
        this.layers = layers;
        this.inputs = inputs;
        this.edges = edges;
    }

    public String getFlnId() { return flnId; }

    public List<JLayerDesc> getLayers() { return layers; }

    public List<JTensorDesc> getInputs() { return inputs; }

    public List<JFlnEdge> getEdges() { return edges; }
}

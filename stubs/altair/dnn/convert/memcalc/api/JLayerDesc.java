// Stand-in for the outside memcalc API: one layer of an fln as the DSP advisor sees it.
package altair.dnn.convert.memcalc.api;

import java.util.List;

public class JLayerDesc {
    private final String id;
    private final String layerType;
    private final List<JTensorDesc> inputs;
    private final List<JTensorInfo> outputs;
    private final boolean hasScratch;

    /**
     * @param layerType the type that DspLayerType gives the layer
     * @param inputs    the layer's inputs
     * @param outputs   the outputs the advisor must size, in output order
     */
    public JLayerDesc(String id, String layerType, List<JTensorDesc> inputs, List<JTensorInfo> outputs,
                      boolean hasScratch) {
        this.id = id;
        this.layerType = layerType;
        this.inputs = inputs;
        this.outputs = outputs;
        this.hasScratch = hasScratch;
    }

    public String getId() { return id; }

    public String getLayerType() { return layerType; }

    public List<JTensorDesc> getInputs() { return inputs; }

    public List<JTensorInfo> getOutputs() { return outputs; }

    public boolean hasScratch() { return hasScratch; }
}

// Stand-in for the outside memcalc API: an edge between two flns, by fln, layer, index and layer type.
package altair.dnn.convert.memcalc.api;

public class JFlnEdge {
    private final String srcFlnId, srcLayerId, srcLayerType;
    private final int srcIdx;
    private final String dstFlnId, dstLayerId, dstLayerType;
    private final int dstIdx;

    public JFlnEdge(String srcFlnId, String srcLayerId, int srcIdx, String srcLayerType,
                    String dstFlnId, String dstLayerId, int dstIdx, String dstLayerType) {
        this.srcFlnId = srcFlnId;
        this.srcLayerId = srcLayerId;
        this.srcIdx = srcIdx;
        this.srcLayerType = srcLayerType;
        this.dstFlnId = dstFlnId;
        this.dstLayerId = dstLayerId;
        this.dstIdx = dstIdx;
        this.dstLayerType = dstLayerType;
    }

    public String getSrcFlnId() { return srcFlnId; }

    public String getSrcLayerId() { return srcLayerId; }

    public String getDstFlnId() { return dstFlnId; }

    public String getDstLayerId() { return dstLayerId; }
}

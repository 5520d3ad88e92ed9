// Stand-in for the outside package `uni_extensions.common`: the serialized description of a fused layer.
package uni_extensions.common;

import kgraph.EdgeEndpoint;
import kgraph.EdgeStartpoint;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class WildcardSerialize {
    /**
     * layers: sub-layer name -> its node map ("op" -> op name, plus what rebuilds it); inQtypes: sub-layer name -> its
     * stored input-qtype attributes (only sub-layers that have some); edges: the inner edges; edgesIn / edgesOut: the
     * sub-layer inputs fed from outside and the sub-layer outputs given outside, in the fused layer's order.
     */
    public static class FusedLayerDesc implements Serializable {
        public final Map<String, Map<String, Object>> layers;
        public final Map<String, Map<String, Object>> inQtypes;
        public final List<InnerEdge> edges;
        public final List<EdgeEndpoint<String>> edgesIn;
        public final List<EdgeStartpoint<String>> edgesOut;

        public FusedLayerDesc(Map<String, Map<String, Object>> layers, Map<String, Map<String, Object>> inQtypes,
                              List<InnerEdge> edges, List<EdgeEndpoint<String>> edgesIn,
                              List<EdgeStartpoint<String>> edgesOut) {
            this.layers = layers;
            this.inQtypes = inQtypes;
            this.edges = edges;
            this.edgesIn = edgesIn;
            this.edgesOut = edgesOut;
        }
    }
}

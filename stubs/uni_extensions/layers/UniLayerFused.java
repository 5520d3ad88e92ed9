// Stand-in for the outside package `uni_extensions.layers`: a layer made of a sub-graph of uni layers. Attributes
// that belong to one sub-layer are kept in the fused layer's attributes under the key prefix subAttPrefix(its name);
// describe() gives the sub-graph back by names, each sub-layer as its UniLayer.toNodeMap.
package uni_extensions.layers;

import graph.NnEdge;
import kgraph.EdgeEndpoint;
import kgraph.EdgeStartpoint;
import kgraph.replacer.InsertedGraph;
import uni.model.model.accuracy.Dtype;
import uni.model.model.uni.layer.Shape;
import uni.model.model.uni.layer.UniLayer;
import uni_extensions.common.InnerEdge;
import uni_extensions.common.WildcardSerialize.FusedLayerDesc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UniLayerFused extends UniLayer {
    private final InsertedGraph subGraph;

    private UniLayerFused(String id, InsertedGraph subGraph, List<Shape> outShapes, List<Dtype> outDtypes,
                          List<String> history, Map<String, Object> attrs) {
        super(id, outShapes, outDtypes, history, attrs);
        this.subGraph = subGraph;
    }

    public static String subAttPrefix(String layerId) {
        return "sub[" + layerId + "].";
    }

    public static UniLayer create(String id, InsertedGraph subGraph, List<Shape> outShapes, List<Dtype> outDtypes,
                                  List<String> history, Map<String, Object> attrs) {
        return new UniLayerFused(id, subGraph, outShapes, outDtypes, history, attrs);
    }

    public InsertedGraph getSubGraph() { return subGraph; }

    public FusedLayerDesc describe() {
        Map<String, Map<String, Object>> layers = new LinkedHashMap<>();
        Map<String, Map<String, Object>> inQtypes = new LinkedHashMap<>();
        for (UniLayer l : subGraph.nodes()) {
            layers.put(l.getName(), l.toNodeMap());
            String prefix = subAttPrefix(l.getName());
            Map<String, Object> own = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : getAttrs().entrySet()) {
                if (e.getKey().startsWith(prefix)) own.put(e.getKey().substring(prefix.length()), e.getValue());
            }
            if (!own.isEmpty()) inQtypes.put(l.getName(), own);
        }
        List<InnerEdge> edges = new ArrayList<>();
        for (NnEdge e : subGraph.edges()) {
            edges.add(new InnerEdge(e.getFrom().getName(), e.getFromIndex(), e.getTo().getName(), e.getToIndex()));
        }
        List<EdgeEndpoint<String>> edgesIn = new ArrayList<>();
        for (EdgeEndpoint<UniLayer> in : subGraph.inputs()) {
            edgesIn.add(new EdgeEndpoint<>(in.getNode().getName(), in.getIndex()));
        }
        List<EdgeStartpoint<String>> edgesOut = new ArrayList<>();
        for (EdgeStartpoint<UniLayer> out : subGraph.outputs()) {
            edgesOut.add(new EdgeStartpoint<>(out.getNode().getName(), out.getIndex()));
        }
        return new FusedLayerDesc(layers, inQtypes, edges, edgesIn, edgesOut);
    }

    @Override
    protected void putParams(Map<String, Object> params) {
        FusedLayerDesc d = describe();
        params.put("layers", d.layers);
        params.put("edges", d.edges);
        params.put("edgesIn", d.edgesIn);
        params.put("edgesOut", d.edgesOut);
    }
}

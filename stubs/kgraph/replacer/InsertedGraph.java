// Stand-in for the outside graph package `kgraph.replacer`: a sub-graph of uni layers with its inner edges and the
// links to the outside (inputs: the sub-layer inputs fed from outside; outputs: the sub-layer outputs given outside).
package kgraph.replacer;

import graph.NnEdge;
import kgraph.EdgeEndpoint;
import kgraph.EdgeStartpoint;
import uni.model.model.uni.layer.UniLayer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InsertedGraph implements Serializable {
    private final List<UniLayer> nodes;
    private final List<NnEdge> edges;
    private final List<EdgeEndpoint<UniLayer>> inputs;
    private final List<EdgeStartpoint<UniLayer>> outputs;

    public InsertedGraph(List<UniLayer> nodes, List<NnEdge> edges,
                         List<EdgeEndpoint<UniLayer>> inputs, List<EdgeStartpoint<UniLayer>> outputs) {
        this.nodes = new ArrayList<>(nodes);
        this.edges = new ArrayList<>(edges);
        this.inputs = new ArrayList<>(inputs);
        this.outputs = new ArrayList<>(outputs);
    }

    public List<UniLayer> nodes() { return nodes; }

    public List<NnEdge> edges() { return edges; }

    public List<EdgeEndpoint<UniLayer>> inputs() { return inputs; }

    public List<EdgeStartpoint<UniLayer>> outputs() { return outputs; }
}

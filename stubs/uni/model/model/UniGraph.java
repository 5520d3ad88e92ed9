// Stand-in for the outside package uni.model.model.
package uni.model.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import uni.model.model.uni.layer.UniLayer;

/** A graph of a model: name, id, ordinal, metadata, its layers in the order added and its edges. */
public class UniGraph implements Serializable {
    private final String name;
    private final String id;
    private final int ordinal;
    private final Map<String, String> metadata;
    private final List<UniLayer> layerNode;
    private final List<UniEdge> uniEdges;

    public UniGraph(String name, String id, int ordinal, Map<String, String> metadata, List<UniLayer> layerNode,
            List<UniEdge> uniEdges) {
        this.name = name;
        this.id = id;
        this.ordinal = ordinal;
        this.metadata = new LinkedHashMap<>(metadata);
        this.layerNode = new ArrayList<>(layerNode);
        this.uniEdges = new ArrayList<>(uniEdges);
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public Map<String, String> getMetadata() {
        return metadata;
    }

    public List<UniLayer> getLayerNode() {
        return layerNode;
    }

    public List<UniEdge> getUniEdges() {
        return uniEdges;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof UniGraph)) return false;
        UniGraph g = (UniGraph) o;
        return Objects.equals(name, g.name) && Objects.equals(id, g.id) && ordinal == g.ordinal
            && metadata.equals(g.metadata) && layerNode.equals(g.layerNode) && uniEdges.equals(g.uniEdges);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, id, ordinal);
    }

    @Override
    public String toString() {
        return "UniGraph(" + name + ", id=" + id + ", " + layerNode.size() + " layers, " + uniEdges.size() + " edges)";
    }
}

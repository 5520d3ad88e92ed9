// Stand-in for the outside package uni.model.model.uni.layer (the layers of a uni model).
package uni.model.model.uni.layer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import uni.model.model.accuracy.Dtype;

/**
 * A layer of a uni graph: its name, the shapes and dtypes of its outputs, its history and its
 * extended attributes. Each subclass adds its own parameters and lists them in putParams, so that
 * toNodeMap describes the layer fully and nodeToUniLayer can build an equal one from that map.
 * Two layers are equal when they are of one class and their names and node maps are equal.
 */
public abstract class UniLayer implements Serializable {
    private final String name;
    private final List<Shape> outShapes;
    private final List<Dtype> outDtypes;
    private final List<String> history;
    private final Map<String, Object> attrs;

    protected UniLayer(String name, List<Shape> outShapes, List<Dtype> outDtypes, List<String> history,
            Map<String, Object> attrs) {
        this.name = name;
        this.outShapes = new ArrayList<>(outShapes);
        this.outDtypes = new ArrayList<>(outDtypes);
        this.history = new ArrayList<>(history);
        this.attrs = new LinkedHashMap<>(attrs);
    }

    public String getName() {
        return name;
    }

    public List<Shape> getOutShapes() {
        return outShapes;
    }

    public List<Dtype> getOutDtypes() {
        return outDtypes;
    }

    public List<String> getHistory() {
        return history;
    }

    public Map<String, Object> getAttrs() {
        return attrs;
    }

    /** The op name: the class name without its "UniLayer" prefix, e.g. "Conv2D". */
    protected String op() {
        String className = getClass().getSimpleName();
        return className.startsWith("UniLayer") ? className.substring("UniLayer".length()) : className;
    }

    /** Puts this layer's own parameters, by name; a layer without parameters puts none. */
    protected void putParams(Map<String, Object> params) {
    }

    /** "op" with the op name, the layer's parameters, then outShapes, outDtypes, history and attrs. */
    public Map<String, Object> toNodeMap() {
        Map<String, Object> node = new LinkedHashMap<>();
        node.put("op", op());
        putParams(node);
        node.put("outShapes", outShapes);
        node.put("outDtypes", outDtypes);
        node.put("history", history);
        node.put("attrs", attrs);
        return node;
    }

    /** Builds the layer named name from a map that toNodeMap gave for op. */
    public static UniLayer nodeToUniLayer(String op, String name, Map<String, Object> node) {
        return new UniLayerNode(node).toUniLayer(op, name);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || o.getClass() != getClass()) return false;
        UniLayer other = (UniLayer) o;
        return Objects.equals(name, other.name) && toNodeMap().equals(other.toNodeMap());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass().getName(), name);
    }

    @Override
    public String toString() {
        return op() + "(" + name + ")";
    }
}

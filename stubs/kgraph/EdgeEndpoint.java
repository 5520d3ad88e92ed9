// Stand-in for the outside graph package `kgraph`: the input end of an edge (a node and one of its input indexes).
package kgraph;

import java.io.Serializable;
import java.util.Objects;

public class EdgeEndpoint<T> implements Serializable {
    private final T node;
    private final int index;

    public EdgeEndpoint(T node, int index) {
        this.node = node;
        this.index = index;
    }

    public T getNode() { return node; }

    public int getIndex() { return index; }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof EdgeEndpoint)) return false;
        EdgeEndpoint<?> e = (EdgeEndpoint<?>) o;
        return index == e.index && Objects.equals(node, e.node);
    }

    @Override
    public int hashCode() { return Objects.hash(node, index); }

    @Override
    public String toString() { return node + ":" + index; }
}

// Stand-in for the outside package uni.model.model.
package uni.model.model;

import java.io.Serializable;
import java.util.Objects;
import uni.model.model.uni.layer.UniLayer;

/** An edge from output fromIndex of layer from to input toIndex of layer to. */
public class UniEdge implements Serializable {
    private final UniLayer from;
    private final UniLayer to;
    private final int fromIndex;
    private final int toIndex;

    public UniEdge(UniLayer from, UniLayer to, int fromIndex, int toIndex) {
        this.from = from;
        this.to = to;
        this.fromIndex = fromIndex;
        this.toIndex = toIndex;
    }

    public UniLayer getFrom() {
        return from;
    }

    public UniLayer getTo() {
        return to;
    }

    public int getFromIndex() {
        return fromIndex;
    }

    public int getToIndex() {
        return toIndex;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof UniEdge)) return false;
        UniEdge e = (UniEdge) o;
        return from.equals(e.from) && to.equals(e.to) && fromIndex == e.fromIndex && toIndex == e.toIndex;
    }

    @Override
    public int hashCode() {
        return Objects.hash(from, to, fromIndex, toIndex);
    }

    /** E.g. "conv1:0 -> relu1:0". */
    @Override
    public String toString() {
        return from.getName() + ":" + fromIndex + " -> " + to.getName() + ":" + toIndex;
    }
}

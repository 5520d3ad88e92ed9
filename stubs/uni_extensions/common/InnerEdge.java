// Stand-in for the outside package `uni_extensions.common`: an edge between two named layers inside a network,
// from output `fromIdx` of layer `from` to input `toIdx` of layer `to`. Ordered by (from, fromIdx, to, toIdx).
package uni_extensions.common;

import kgraph.EdgeEndpoint;
import kgraph.EdgeStartpoint;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Objects;

public class InnerEdge implements Comparable<InnerEdge>, Serializable {
    private static final Comparator<InnerEdge> ORDER = Comparator.comparing(InnerEdge::getFrom)
            .thenComparingInt(InnerEdge::getFromIndex)
            .thenComparing(InnerEdge::getTo)
            .thenComparingInt(InnerEdge::getToIndex);

    private final String from;
    private final int fromIdx;
    private final String to;
    private final int toIdx;

    public InnerEdge(String from, int fromIdx, String to, int toIdx) {
        this.from = from;
        this.fromIdx = fromIdx;
        this.to = to;
        this.toIdx = toIdx;
    }

    public String getFrom() { return from; }

    public int getFromIndex() { return fromIdx; }

    public String getTo() { return to; }

    public int getToIndex() { return toIdx; }

    public EdgeStartpoint<String> getStartpoint() { return new EdgeStartpoint<>(from, fromIdx); }

    public EdgeEndpoint<String> getEndpoint() { return new EdgeEndpoint<>(to, toIdx); }

    @Override
    public int compareTo(InnerEdge o) { return ORDER.compare(this, o); }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof InnerEdge)) return false;
        InnerEdge e = (InnerEdge) o;
        return fromIdx == e.fromIdx && toIdx == e.toIdx && from.equals(e.from) && to.equals(e.to);
    }

    @Override
    public int hashCode() { return Objects.hash(from, fromIdx, to, toIdx); }

    @Override
    public String toString() { return from + ":" + fromIdx + "->" + to + ":" + toIdx; }
}

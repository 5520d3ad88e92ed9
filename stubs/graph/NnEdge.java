// Stand-in for the outside graph package `graph`: an edge from output `fromIndex` of one uni layer to input
// `toIndex` of another.
package graph;

import uni.model.model.uni.layer.UniLayer;

import java.io.Serializable;

public class NnEdge implements Serializable {
    private final UniLayer from;
    private final int fromIndex;
    private final UniLayer to;
    private final int toIndex;

    public NnEdge(UniLayer from, int fromIndex, UniLayer to, int toIndex) {
        this.from = from;
        this.fromIndex = fromIndex;
        this.to = to;
        this.toIndex = toIndex;
    }

    public UniLayer getFrom() { return from; }

    public int getFromIndex() { return fromIndex; }

    public UniLayer getTo() { return to; }

    public int getToIndex() { return toIndex; }
}

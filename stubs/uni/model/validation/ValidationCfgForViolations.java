// Stand-in for the outside package uni.model.validation.
package uni.model.validation;

/** One flag per violation that UniModelGenerator.build looks for (see the getters). */
public class ValidationCfgForViolations {
    private final boolean uniqueGraphIds;
    private final boolean uniqueLayerNames;
    private final boolean edgeSourceInGraph;
    private final boolean edgeTargetInGraph;
    private final boolean noSelfLoops;
    private final boolean fromIndexInRange;
    private final boolean toIndexInRange;
    private final boolean oneEdgePerInput;
    private final boolean qtypes;
    private final boolean shapes;

    public ValidationCfgForViolations(boolean uniqueGraphIds, boolean uniqueLayerNames, boolean edgeSourceInGraph,
            boolean edgeTargetInGraph, boolean noSelfLoops, boolean fromIndexInRange, boolean toIndexInRange,
            boolean oneEdgePerInput, boolean qtypes, boolean shapes) {
        this.uniqueGraphIds = uniqueGraphIds;
        this.uniqueLayerNames = uniqueLayerNames;
        this.edgeSourceInGraph = edgeSourceInGraph;
        this.edgeTargetInGraph = edgeTargetInGraph;
        this.noSelfLoops = noSelfLoops;
        this.fromIndexInRange = fromIndexInRange;
        this.toIndexInRange = toIndexInRange;
        this.oneEdgePerInput = oneEdgePerInput;
        this.qtypes = qtypes;
        this.shapes = shapes;
    }

    /** No two graphs of the model share an id. */
    public boolean getUniqueGraphIds() {
        return uniqueGraphIds;
    }

    /** No two layers of a graph share a name. */
    public boolean getUniqueLayerNames() {
        return uniqueLayerNames;
    }

    /** Every edge starts at a layer of its graph. */
    public boolean getEdgeSourceInGraph() {
        return edgeSourceInGraph;
    }

    /** Every edge ends at a layer of its graph. */
    public boolean getEdgeTargetInGraph() {
        return edgeTargetInGraph;
    }

    /** No edge joins a layer to itself. */
    public boolean getNoSelfLoops() {
        return noSelfLoops;
    }

    /** Every edge's from index names an output of its source (0 until the number of out shapes or dtypes). */
    public boolean getFromIndexInRange() {
        return fromIndexInRange;
    }

    /** Every edge's to index is not negative. */
    public boolean getToIndexInRange() {
        return toIndexInRange;
    }

    /** No two edges feed the same input of a layer. */
    public boolean getOneEdgePerInput() {
        return oneEdgePerInput;
    }

    /**
     * Each out dtype's mls fit its out shape: at most one ml fits any shape, one ml per element fits
     * a per-element type, otherwise there is one ml per index of the ml axis; float dtypes always fit.
     */
    public boolean getQtypes() {
        return qtypes;
    }

    /** No out shape has a negative dim. */
    public boolean getShapes() {
        return shapes;
    }
}

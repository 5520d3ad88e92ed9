// Stand-in for the outside package uni.model.model.uni.layer.
package uni.model.model.uni.layer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The semantics of the axes of a tensor (e.g. a filter's KH, KW, CI, CO), in axis order; empty when unknown. */
public class Layout implements Serializable {
    private final List<Semantic> semantics;

    public Layout() {
        this(new ArrayList<>());
    }

    public Layout(List<Semantic> semantics) {
        this.semantics = new ArrayList<>(semantics);
    }

    public Layout(Semantic[] semantics) {
        this(Arrays.asList(semantics));
    }

    public List<Semantic> getSemantics() {
        return semantics;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Layout && semantics.equals(((Layout) o).semantics);
    }

    @Override
    public int hashCode() {
        return semantics.hashCode();
    }

    @Override
    public String toString() {
        return "Layout" + semantics;
    }
}

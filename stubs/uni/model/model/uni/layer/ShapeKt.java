// Stand-in for the outside package uni.model.model.uni.layer.
package uni.model.model.uni.layer;

import java.util.ArrayList;
import java.util.List;

/** File-level functions for Shape. */
public final class ShapeKt {
    private ShapeKt() {
    }

    /** A shape of these dims; with copy the shape keeps its own copy of the list, else the list itself. */
    public static Shape shapeOf(List<Integer> elements, boolean copy) {
        return new Shape(copy ? new ArrayList<>(elements) : elements);
    }
}

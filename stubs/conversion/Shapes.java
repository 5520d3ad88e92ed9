// Stand-in for the outside conversion package: static helpers that build new uni Shapes from a Shape.
package conversion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import uni.model.model.uni.layer.Shape;
import uni.model.model.uni.layer.ShapeKt;

public final class Shapes {
    private Shapes() {}

    /** Element i is the product of the elements after axis i (row-major strides), e.g. (2,3,4) gives (12,4,1). */
    public static List<Integer> reverseProds(Shape s) {
        List<Integer> el = s.getElements();
        Integer[] res = new Integer[el.size()];
        int prod = 1;
        for (int i = el.size() - 1; i >= 0; i--) {
            res[i] = prod;
            prod *= el.get(i);
        }
        return Arrays.asList(res);
    }

    /** The shape without its first n axes. */
    public static Shape drop(Shape s, int n) {
        List<Integer> el = s.getElements();
        return make(el.subList(Math.min(Math.max(n, 0), el.size()), el.size()));
    }

    /** The first n axes of the shape. */
    public static Shape take(Shape s, int n) {
        List<Integer> el = s.getElements();
        return make(el.subList(0, Math.min(Math.max(n, 0), el.size())));
    }

    /** The values inserted before axis. */
    public static Shape insert(Shape s, int axis, Integer... values) {
        List<Integer> el = new ArrayList<>(s.getElements());
        el.addAll(axis, Arrays.asList(values));
        return make(el);
    }

    /** The element at axis replaced by the values. */
    public static Shape replace(Shape s, int axis, Integer... values) {
        List<Integer> el = new ArrayList<>(s.getElements());
        el.remove(axis);
        el.addAll(axis, Arrays.asList(values));
        return make(el);
    }

    /** The shape without the element at axis. */
    public static Shape remove(Shape s, int axis) {
        List<Integer> el = new ArrayList<>(s.getElements());
        el.remove(axis);
        return make(el);
    }

    private static Shape make(List<Integer> elements) {
        return ShapeKt.shapeOf(new ArrayList<>(elements), true);
    }
}

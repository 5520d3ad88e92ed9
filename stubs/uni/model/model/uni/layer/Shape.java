// Stand-in for the outside package uni.model.model.uni.layer.
package uni.model.model.uni.layer;

import java.io.Serializable;
import java.util.List;

/** The dims of a tensor. Not an Iterable on purpose: callers convert it through getElements. */
public class Shape implements Serializable {
    private final List<Integer> elements;

    public Shape(List<Integer> elements) {
        this.elements = elements;
    }

    public int getRank() {
        return elements.size();
    }

    public List<Integer> getElements() {
        return elements;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Shape && elements.equals(((Shape) o).elements);
    }

    @Override
    public int hashCode() {
        return elements.hashCode();
    }

    @Override
    public String toString() {
        return elements.toString();
    }
}

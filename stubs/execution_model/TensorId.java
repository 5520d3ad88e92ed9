// Stand-in for the outside execution model: a tensor id, the producing layer (or fln) id and the output index.
// Java so that the Java stand-ins can use it. Prints "tag" for index 0 and "tag:index" otherwise.
package execution_model;

import java.io.Serializable;
import java.util.Objects;

public final class TensorId implements Serializable {
    public final String tag;
    public final int index;

    public TensorId(String tag, int index) {
        this.tag = tag;
        this.index = index;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TensorId && index == ((TensorId) o).index && tag.equals(((TensorId) o).tag);
    }

    @Override
    public int hashCode() {
        return Objects.hash(tag, index);
    }

    @Override
    public String toString() {
        return index == 0 ? tag : tag + ":" + index;
    }
}

// Stand-in for the outside package uni.model.model.uni.layer.
package uni.model.model.uni.layer;

import java.io.Serializable;
import java.util.Objects;
import uni.model.model.accuracy.Dtype;

/** A tensor's shape and data type. */
public class TensorDesc implements Serializable {
    private final Shape shape;
    private final Dtype qtype;

    public TensorDesc(Shape shape, Dtype qtype) {
        this.shape = shape;
        this.qtype = qtype;
    }

    public Shape getShape() {
        return shape;
    }

    public Dtype getQtype() {
        return qtype;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TensorDesc)) return false;
        TensorDesc t = (TensorDesc) o;
        return shape.equals(t.shape) && Objects.equals(qtype, t.qtype);
    }

    @Override
    public int hashCode() {
        return Objects.hash(shape, qtype);
    }

    @Override
    public String toString() {
        return "TensorDesc(" + shape + ", " + qtype + ")";
    }
}

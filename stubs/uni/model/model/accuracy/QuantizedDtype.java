// Stand-in for the outside package uni.model.model.accuracy.
package uni.model.model.accuracy;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A fixed-point type: signed or unsigned, nbits wide, with its max levels (ml) per tensor, per axis
 * or per element, and the axis the mls run along (mlAxis, negative counts from the end). Every kind
 * keeps all four values as given, so a converter can go back and forth without loss.
 */
public abstract class QuantizedDtype extends Dtype {
    private final boolean signed;
    private final List<Float> ml;
    private final int mlAxis;

    protected QuantizedDtype(boolean signed, List<Float> ml, int mlAxis, int nbits) {
        super(nbits);
        this.signed = signed;
        this.ml = new ArrayList<>(ml);
        this.mlAxis = mlAxis;
    }

    public boolean isSigned() {
        return signed;
    }

    public List<Float> getMl() {
        return ml;
    }

    public int getMlAxis() {
        return mlAxis;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) return false;
        QuantizedDtype q = (QuantizedDtype) o;
        return signed == q.signed && ml.equals(q.ml) && mlAxis == q.mlAxis && getNbits() == q.getNbits();
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass().getSimpleName(), signed, ml, mlAxis, getNbits());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + (signed ? "signed" : "unsigned") + ", ml=" + ml
            + ", mlAxis=" + mlAxis + ", nbits=" + getNbits() + ")";
    }
}

// Stand-in for the outside package uni.model.model.accuracy.
package uni.model.model.accuracy;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** A fixed-point type whose codes index a lookup table of real values. */
public abstract class Lut extends QuantizedDtype {
    private final List<Double> table;

    protected Lut(boolean signed, List<Float> ml, int mlAxis, int nbits, List<Double> table) {
        super(signed, ml, mlAxis, nbits);
        this.table = new ArrayList<>(table);
    }

    public List<Double> getTable() {
        return table;
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && table.equals(((Lut) o).table);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), table);
    }

    @Override
    public String toString() {
        String s = super.toString();
        return s.substring(0, s.length() - 1) + ", table=" + table + ")";
    }
}

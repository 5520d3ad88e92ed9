// Stand-in for the outside package uni.model.model.accuracy.
package uni.model.model.accuracy;

import java.util.List;

/** A lookup-table type with one ml for the whole tensor. */
public class LutPerTensor extends Lut {
    public LutPerTensor(boolean signed, List<Float> ml, int mlAxis, int nbits, List<Double> table) {
        super(signed, ml, mlAxis, nbits, table);
    }
}

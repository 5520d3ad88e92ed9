// Stand-in for the outside package uni.model.model.accuracy.
package uni.model.model.accuracy;

import java.util.List;

/** A lookup-table type with one ml per index of the ml axis. */
public class LutPerAxis extends Lut {
    public LutPerAxis(boolean signed, List<Float> ml, int mlAxis, int nbits, List<Double> table) {
        super(signed, ml, mlAxis, nbits, table);
    }
}

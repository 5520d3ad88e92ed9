// Stand-in for the outside package uni.model.model.accuracy.
package uni.model.model.accuracy;

import java.util.List;

/** A fixed-point type with one ml for the whole tensor. */
public class QtypePerTensor extends QuantizedDtype {
    public QtypePerTensor(boolean signed, List<Float> ml, int mlAxis, int nbits) {
        super(signed, ml, mlAxis, nbits);
    }
}

// Stand-in for the outside package uni.model.model.accuracy.
package uni.model.model.accuracy;

import java.util.List;

/** A fixed-point type with one ml per element of the tensor. */
public class QtypePerElement extends QuantizedDtype {
    public QtypePerElement(boolean signed, List<Float> ml, int mlAxis, int nbits) {
        super(signed, ml, mlAxis, nbits);
    }
}

// Stand-in for the outside package uni.model.model.accuracy (the data type of a tensor).
package uni.model.model.accuracy;

import java.io.Serializable;

/** The data type of a tensor: a float type or a quantized type, with its bit width. */
public abstract class Dtype implements Serializable {
    private final int nbits;

    protected Dtype(int nbits) {
        this.nbits = nbits;
    }

    public int getNbits() {
        return nbits;
    }
}

// Stand-in for the outside package uni.model.model.accuracy.
package uni.model.model.accuracy;

/** A float type of nbits bits. */
public class Dfloat extends Dtype {
    public Dfloat(int nbits) {
        super(nbits);
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((Dfloat) o).getNbits() == getNbits();
    }

    @Override
    public int hashCode() {
        return getNbits();
    }

    @Override
    public String toString() {
        return "Dfloat(" + getNbits() + ")";
    }
}

// Stand-in for the outside memcalc API: the quantization of a tensor.
package altair.dnn.convert.memcalc.api;

public class JQinfo {
    public enum JQInfoType { SIGNED, UNSIGNED, EMPTY }

    public enum JQinfoShapeType { PER_TENSOR, PER_AXIS, PER_ELEMENT, NA }

    private final JQInfoType type;
    private final double[] mls;
    private final int nbits;
    private final int mlAxis;
    private final JQinfoShapeType shapeType;

    public JQinfo(JQInfoType type, double[] mls, int nbits, int mlAxis, JQinfoShapeType shapeType) {
        this.type = type;
        this.mls = mls;
        this.nbits = nbits;
        this.mlAxis = mlAxis;
        this.shapeType = shapeType;
    }

    public JQInfoType getType() { return type; }

    public double[] getMls() { return mls; }

    public int getNbits() { return nbits; }

    public int getMlAxis() { return mlAxis; }

    public JQinfoShapeType getShapeType() { return shapeType; }
}

// Stand-in for the outside memcalc API: serialization order and pads of one axis.
package altair.dnn.convert.memcalc.api;

public class JAxisInfo {
    private final int order, prePad, postPad;

    public JAxisInfo(int order, int prePad, int postPad) {
        this.order = order;
        this.prePad = prePad;
        this.postPad = postPad;
    }

    public int getOrder() { return order; }

    public int getPrePad() { return prePad; }

    public int getPostPad() { return postPad; }
}

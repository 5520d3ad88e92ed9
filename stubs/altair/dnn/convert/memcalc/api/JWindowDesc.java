// Stand-in for the outside memcalc API: the window of a conv layer (kernel, strides, pads).
package altair.dnn.convert.memcalc.api;

public class JWindowDesc {
    private final int kh, kw, sh, sw, pl, pr, pt, pb;

    public JWindowDesc(int kh, int kw, int sh, int sw, int pl, int pr, int pt, int pb) {
        this.kh = kh;
        this.kw = kw;
        this.sh = sh;
        this.sw = sw;
        this.pl = pl;
        this.pr = pr;
        this.pt = pt;
        this.pb = pb;
    }

    public int getKh() { return kh; }

    public int getKw() { return kw; }
}

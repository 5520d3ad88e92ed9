// Stand-in for the outside memcalc API: the memory the advisor assigns to one output.
package altair.dnn.convert.memcalc.api;

public class JMemAssignment {
    private final int staticSize;
    private final int dynamicSize;

    public JMemAssignment(int staticSize, int dynamicSize) {
        this.staticSize = staticSize;
        this.dynamicSize = dynamicSize;
    }

    public int getStaticSize() { return staticSize; }

    public int getDynamicSize() { return dynamicSize; }
}

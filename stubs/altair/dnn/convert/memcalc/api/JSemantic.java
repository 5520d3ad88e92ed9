// Stand-in for the outside memcalc API: one axis semantic of a tensor.
package altair.dnn.convert.memcalc.api;

public class JSemantic {
    private final String name;
    private final String shortName;

    public JSemantic(String name, String shortName) {
        this.name = name;
        this.shortName = shortName;
    }
}

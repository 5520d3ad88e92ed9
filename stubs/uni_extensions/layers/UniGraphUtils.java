// Stand-in for the outside package `uni_extensions.layers`: the graph metadata entry that marks a model whose
// layers carry their qtypes and breadcrumbs.
package uni_extensions.layers;

import kotlin.Pair;
import uni.model.model.UniGraph;

public class UniGraphUtils {
    private static final String QTYPE_DATA_KEY = "qtypeData";
    private static final String QTYPE_DATA_VALUE = "true";

    public static Pair<String, String> setQtypeData() {
        return new Pair<>(QTYPE_DATA_KEY, QTYPE_DATA_VALUE);
    }

    public static boolean hasQtypeData(UniGraph graph) {
        return QTYPE_DATA_VALUE.equals(graph.getMetadata().get(QTYPE_DATA_KEY));
    }
}

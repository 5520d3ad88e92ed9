// Stand-in for the outside package uni.model.model (a network model: its graphs and properties).
package uni.model.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** A model: its graphs in the order they were added, and its properties (e.g. the converter version). */
public class UniModel implements Serializable {
    private final List<UniGraph> uniGraphs;
    private final Map<String, String> properties;

    public UniModel(List<UniGraph> uniGraphs, Map<String, String> properties) {
        this.uniGraphs = new ArrayList<>(uniGraphs);
        this.properties = new LinkedHashMap<>(properties);
    }

    public List<UniGraph> getUniGraphs() {
        return uniGraphs;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof UniModel)) return false;
        UniModel m = (UniModel) o;
        return uniGraphs.equals(m.uniGraphs) && properties.equals(m.properties);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uniGraphs, properties);
    }

    @Override
    public String toString() {
        return "UniModel(" + properties + ", " + uniGraphs + ")";
    }
}

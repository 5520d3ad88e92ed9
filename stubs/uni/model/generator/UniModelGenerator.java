// Stand-in for the outside package uni.model.generator (builds a UniModel step by step).
package uni.model.generator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import uni.model.model.UniEdge;
import uni.model.model.UniGraph;
import uni.model.model.UniModel;
import uni.model.model.accuracy.Dtype;
import uni.model.model.accuracy.QtypePerElement;
import uni.model.model.accuracy.QuantizedDtype;
import uni.model.model.uni.layer.Shape;
import uni.model.model.uni.layer.UniLayer;
import uni.model.validation.ValidationCfg;
import uni.model.validation.ValidationCfgForViolations;

/**
 * Builds a model graph by graph, layer by layer and edge by edge, then build checks it as its
 * ValidationCfg asks (see ValidationCfgForViolations) and gives the UniModel.
 */
public final class UniModelGenerator {
    public static final UniModelGenerator INSTANCE = new UniModelGenerator();

    private UniModelGenerator() {
    }

    /** A model being built. */
    public static final class ModelBuilder {
        private final ValidationCfg validationCfg;
        private final Map<String, String> properties;
        private final List<GraphBuilder> graphs = new ArrayList<>();

        private ModelBuilder(ValidationCfg validationCfg, Map<String, String> properties) {
            this.validationCfg = validationCfg;
            this.properties = new LinkedHashMap<>(properties);
        }

        /** The graph last added with this id. */
        private GraphBuilder graph(String networkId) {
            for (int i = graphs.size() - 1; i >= 0; i--) {
                if (graphs.get(i).id.equals(networkId)) return graphs.get(i);
            }
            throw new IllegalArgumentException("no graph with id " + networkId + " in the model");
        }
    }

    private static final class GraphBuilder {
        private final String name;
        private final String id;
        private final int ordinal;
        private final Map<String, String> metadata;
        private final List<UniLayer> layers = new ArrayList<>();
        private final List<UniEdge> edges = new ArrayList<>();

        private GraphBuilder(String name, String id, int ordinal, Map<String, String> metadata) {
            this.name = name;
            this.id = id;
            this.ordinal = ordinal;
            this.metadata = metadata;
        }
    }

    public ModelBuilder generateModel(ValidationCfg validationCfg, Map<String, String> properties) {
        return new ModelBuilder(validationCfg, properties);
    }

    public void generateGraphInModel(ModelBuilder model, String name, String networkId, int ordinal,
            Map<String, String> metadata) {
        model.graphs.add(new GraphBuilder(name, networkId, ordinal, new LinkedHashMap<>(metadata)));
    }

    public void addLayerToGraphInModel(ModelBuilder model, String networkId, UniLayer layer) {
        model.graph(networkId).layers.add(layer);
    }

    public void addEdge(ModelBuilder model, String networkId, UniLayer from, UniLayer to, int fromIndex, int toIndex) {
        model.graph(networkId).edges.add(new UniEdge(from, to, fromIndex, toIndex));
    }

    /** The model, once the checks its ValidationCfg asks for pass; else IllegalArgumentException naming them. */
    public UniModel build(ModelBuilder model) {
        if (model.validationCfg.getValidate()) {
            List<String> violations = new ArrayList<>();
            ValidationCfgForViolations cfg = model.validationCfg.getViolations();
            Set<String> graphIds = new HashSet<>();
            for (GraphBuilder g : model.graphs) {
                if (cfg.getUniqueGraphIds() && !graphIds.add(g.id)) {
                    violations.add("graph id " + g.id + " is used twice");
                }
                validateGraph(g, cfg, violations);
            }
            if (!violations.isEmpty()) {
                throw new IllegalArgumentException("invalid uni model: " + String.join("; ", violations));
            }
        }
        List<UniGraph> graphs = new ArrayList<>();
        for (GraphBuilder g : model.graphs) {
            graphs.add(new UniGraph(g.name, g.id, g.ordinal, g.metadata, g.layers, g.edges));
        }
        return new UniModel(graphs, model.properties);
    }

    private static void validateGraph(GraphBuilder g, ValidationCfgForViolations cfg, List<String> violations) {
        String where = "graph " + g.id + ": ";
        Set<String> names = new HashSet<>();
        for (UniLayer l : g.layers) {
            if (cfg.getUniqueLayerNames() && !names.add(l.getName())) {
                violations.add(where + "layer name " + l.getName() + " is used twice");
            }
            List<Shape> shapes = l.getOutShapes();
            List<Dtype> dtypes = l.getOutDtypes();
            for (int i = 0; i < shapes.size(); i++) {
                if (cfg.getShapes() && shapes.get(i).getElements().stream().anyMatch(d -> d < 0)) {
                    violations.add(where + l.getName() + " out shape " + i + " " + shapes.get(i)
                        + " has a negative dim");
                }
                if (cfg.getQtypes() && i < dtypes.size() && !fits(dtypes.get(i), shapes.get(i))) {
                    violations.add(where + l.getName() + " out dtype " + i + " " + dtypes.get(i)
                        + " does not fit out shape " + shapes.get(i));
                }
            }
        }
        Set<UniLayer> layers = new HashSet<>(g.layers);
        Set<String> fedInputs = new HashSet<>();
        for (UniEdge e : g.edges) {
            if (cfg.getEdgeSourceInGraph() && !layers.contains(e.getFrom())) {
                violations.add(where + "edge " + e + " starts at a layer not in the graph");
            }
            if (cfg.getEdgeTargetInGraph() && !layers.contains(e.getTo())) {
                violations.add(where + "edge " + e + " ends at a layer not in the graph");
            }
            if (cfg.getNoSelfLoops() && e.getFrom().equals(e.getTo())) {
                violations.add(where + "edge " + e + " joins a layer to itself");
            }
            int outputs = Math.max(e.getFrom().getOutShapes().size(), e.getFrom().getOutDtypes().size());
            if (cfg.getFromIndexInRange() && (e.getFromIndex() < 0 || e.getFromIndex() >= outputs)) {
                violations.add(where + "edge " + e + " leaves output " + e.getFromIndex() + " of a layer with "
                    + outputs + " outputs");
            }
            if (cfg.getToIndexInRange() && e.getToIndex() < 0) {
                violations.add(where + "edge " + e + " enters a negative input index");
            }
            if (cfg.getOneEdgePerInput() && !fedInputs.add(e.getTo().getName() + ":" + e.getToIndex())) {
                violations.add(where + "edge " + e + " feeds an input that another edge feeds");
            }
        }
    }

    /** Whether the dtype's ml count fits the shape (see ValidationCfgForViolations.getQtypes). */
    private static boolean fits(Dtype dtype, Shape shape) {
        if (!(dtype instanceof QuantizedDtype)) return true;
        QuantizedDtype q = (QuantizedDtype) dtype;
        int mls = q.getMl().size();
        List<Integer> dims = shape.getElements();
        if (mls <= 1) return true;
        if (q instanceof QtypePerElement) {
            long count = 1;
            for (int d : dims) count *= d;
            return mls == count;
        }
        int axis = q.getMlAxis() < 0 ? q.getMlAxis() + dims.size() : q.getMlAxis();
        return axis >= 0 && axis < dims.size() && mls == dims.get(axis);
    }
}

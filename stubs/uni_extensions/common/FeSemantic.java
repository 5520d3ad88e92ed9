// Stand-in for the outside package `uni_extensions.common`: the meaning of one tensor axis, and (Semantics) the
// ordered per-axis meanings of a tensor. The short names are the uni Semantic names, which is how axes convert to and
// from a uni Layout; UNKNOWN and UNPROVIDED have no uni counterpart. An empty Semantics is NoSemantics (unconstrained).
package uni_extensions.common;

import scala.Function1;
import uni.model.model.uni.layer.Layout;
import uni.model.model.uni.layer.Semantic;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

public enum FeSemantic {
    BATCH("B"), HEIGHT("H"), WIDTH("W"), CHANNELS("C"), ANCHORS("AN"), BOXES("BX"), KERNEL_H("KH"), KERNEL_W("KW"),
    IN_CHANNELS("CI"), OUT_CHANNELS("CO"), DETECTIONS("DT"), CLASSES("CS"), CHANNELS_PER_GROUP("CH_GROUP"),
    SCRATCH("S"), UNKNOWN("UNK"), UNPROVIDED("UNP");

    public static final Semantics NoSemantics = new Semantics(Collections.emptyList());

    private final String shortName;

    FeSemantic(String shortName) {
        this.shortName = shortName;
    }

    public String shortName() { return shortName; }

    public static FeSemantic byName(String name) {
        return valueOf(name);
    }

    public static class Semantics implements Serializable {
        private final List<FeSemantic> semantics;

        public Semantics(List<FeSemantic> semantics) {
            this.semantics = Collections.unmodifiableList(new ArrayList<>(semantics));
        }

        public static Semantics of(FeSemantic... semantics) {
            return new Semantics(Arrays.asList(semantics));
        }

        /** The axes of a uni layout; an empty layout gives `rank` UNKNOWN axes. */
        public static Semantics fromUni(Layout layout, int rank) {
            return layout.getSemantics().isEmpty() ? noSemanticsFromUni(rank) : semanticsFromUni(layout);
        }

        /** `rank` UNKNOWN axes (what an empty uni layout of that rank stands for). */
        public static Semantics noSemanticsFromUni(int rank) {
            return new Semantics(Collections.nCopies(rank, UNKNOWN));
        }

        /** The axes of a uni layout, each uni Semantic read back by its short name; an empty layout is NoSemantics. */
        public static Semantics semanticsFromUni(Layout layout) {
            List<FeSemantic> out = new ArrayList<>();
            for (Semantic s : layout.getSemantics()) out.add(fromShortName(s.name()));
            return new Semantics(out);
        }

        private static FeSemantic fromShortName(String shortName) {
            for (FeSemantic f : FeSemantic.values()) {
                if (f.shortName.equals(shortName)) return f;
            }
            throw new IllegalArgumentException("no semantic with short name " + shortName);
        }

        public List<FeSemantic> getSemantics() { return semantics; }

        public int indexOf(FeSemantic semantic) { return semantics.indexOf(semantic); }

        public int size() { return semantics.size(); }

        public boolean isEmpty() { return semantics.isEmpty(); }

        public <R> List<R> map(Function1<FeSemantic, R> f) {
            List<R> out = new ArrayList<>();
            for (FeSemantic s : semantics) out.add(f.apply(s));
            return out;
        }

        public List<FeSemantic> filter(Predicate<FeSemantic> p) {
            List<FeSemantic> out = new ArrayList<>();
            for (FeSemantic s : semantics) if (p.test(s)) out.add(s);
            return out;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Semantics && semantics.equals(((Semantics) o).semantics);
        }

        @Override
        public int hashCode() { return semantics.hashCode(); }

        @Override
        public String toString() { return semantics.toString(); }
    }
}

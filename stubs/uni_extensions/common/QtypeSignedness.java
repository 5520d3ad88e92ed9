// Stand-in for the outside package `uni_extensions.common`: the number kind of a quantization type.
package uni_extensions.common;

public enum QtypeSignedness {
    QtypeSigned, QtypeUnsigned, QtypeFloat;

    /** Reads a constant name, with or without the "Qtype" prefix and in any case ("QtypeSigned", "signed"). */
    public static QtypeSignedness fromTypeString(String s) {
        for (QtypeSignedness q : values()) {
            if (q.name().equalsIgnoreCase(s) || q.name().substring("Qtype".length()).equalsIgnoreCase(s)) return q;
        }
        throw new IllegalArgumentException("unknown qtype signedness: " + s);
    }
}

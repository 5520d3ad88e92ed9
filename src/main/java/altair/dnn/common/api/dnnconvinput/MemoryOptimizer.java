package altair.dnn.common.api.dnnconvinput;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for memory-optimizer.
 * <p>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="memory-optimizer">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="normal"/>
 *     &lt;enumeration value="thorough"/>
 *     &lt;enumeration value="legacy_fast"/>
 *     &lt;enumeration value="legacy_normal"/>
 *     &lt;enumeration value="legacy_hard"/>
 *     &lt;enumeration value="legacy_harder"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 */
@XmlType(name = "memory-optimizer")
@XmlEnum
public enum MemoryOptimizer {

    /**
     * The XML literal is lowercase with underscores, and differs from the constant name.
     */
    @XmlEnumValue("normal")
    NORMAL("normal"),
    @XmlEnumValue("thorough")
    THOROUGH("thorough"),
    @XmlEnumValue("legacy_fast")
    LEGACY_FAST("legacy_fast"),
    @XmlEnumValue("legacy_normal")
    LEGACY_NORMAL("legacy_normal"),
    @XmlEnumValue("legacy_hard")
    LEGACY_HARD("legacy_hard"),
    @XmlEnumValue("legacy_harder")
    LEGACY_HARDER("legacy_harder");
    /**
     * Holds the same literal as the XmlEnumValue, so value() and fromValue() match what is written
     * to XML.
     */
    private final String value;

    MemoryOptimizer(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matching ignores case, so "NORMAL" or "Legacy_Fast" resolve too. JAXB itself binds through
     * XmlEnumValue, not through this method.
     */
    public static MemoryOptimizer fromValue(String v) {
        for (MemoryOptimizer c : MemoryOptimizer.values()) {
            // A null v never matches, because equalsIgnoreCase(null) is false, so it ends in the
            // exception below.
            if (c.value.equalsIgnoreCase(v)) {
                return c;
            }
        }
        // The message is only the rejected input, for example "fast" for an unknown value.
        throw new IllegalArgumentException(v);
    }

}

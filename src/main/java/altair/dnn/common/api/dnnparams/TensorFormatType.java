/*
 * Maps the XML format strings "signed" and "unsigned" to enum constants and back.
 */
package altair.dnn.common.api.dnnparams;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name = "tensorFormatType")
@XmlEnum
public enum TensorFormatType {

    @XmlEnumValue("signed")
    SIGNED("signed"), @XmlEnumValue("unsigned")
    UNSIGNED("unsigned");

    private final String value;

    TensorFormatType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Compares v with each constant's stored string, so "unsigned" gives UNSIGNED, while "Signed",
     * any other text or null throws IllegalArgumentException.
     */
    public static TensorFormatType fromValue(String v) {
        for (TensorFormatType c : TensorFormatType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}

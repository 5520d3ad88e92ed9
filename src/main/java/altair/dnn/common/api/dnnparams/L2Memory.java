package altair.dnn.common.api.dnnparams;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlValue;

/**
 * The l2memory element; its text content is the value, and every size attribute is optional.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "value" })
@XmlRootElement(name = "l2memory")
public class L2Memory {

    @XmlValue
    protected String value;
    // A boxed Long so that null leaves the attribute out. A long is needed because unsignedInt
    // goes up to 4294967295, beyond the range of int.
    @XmlAttribute(name = "totalSize")
    @XmlSchemaType(name = "unsignedInt")
    protected Long totalSize;
    // Optional; null omits the attribute. The unsignedInt range is not enforced here, so negative
    // values would be written as is.
    @XmlAttribute(name = "coefficientsSize")
    @XmlSchemaType(name = "unsignedInt")
    protected Long coefficientsSize;
    // Optional; null omits the attribute. Same unsignedInt-in-Long rule.
    @XmlAttribute(name = "reservedMemorySize")
    @XmlSchemaType(name = "unsignedInt")
    protected Long reservedMemorySize;
    // Optional; null omits the attribute. Same unsignedInt-in-Long rule.
    @XmlAttribute(name = "networksRuntimeSize")
    @XmlSchemaType(name = "unsignedInt")
    protected Long networksRuntimeSize;

    /**
     * Gets the value of the value property.
     *
     * @return possible object is {@link String }
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     *
     * @param value allowed object is {@link String }
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Gets the value of the totalSize property.
     *
     * @return possible object is {@link Long }
     */
    public Long getTotalSize() {
        return totalSize;
    }

    /**
     * Sets the value of the totalSize property.
     *
     * @param value allowed object is {@link Long }
     */
    public void setTotalSize(Long value) {
        this.totalSize = value;
    }

    /**
     * Gets the value of the coefficientsSize property.
     *
     * @return possible object is {@link Long }
     */
    public Long getCoefficientsSize() {
        return coefficientsSize;
    }

    /**
     * Sets the value of the coefficientsSize property.
     *
     * @param value allowed object is {@link Long }
     */
    public void setCoefficientsSize(Long value) {
        this.coefficientsSize = value;
    }

    /**
     * Gets the value of the reservedMemorySize property.
     *
     * @return possible object is {@link Long }
     */
    public Long getReservedMemorySize() {
        return reservedMemorySize;
    }

    /**
     * Sets the value of the reservedMemorySize property.
     *
     * @param value allowed object is {@link Long }
     */
    public void setReservedMemorySize(Long value) {
        this.reservedMemorySize = value;
    }

    /**
     * Gets the value of the networksRuntimeSize property.
     *
     * @return possible object is {@link Long }
     */
    public Long getNetworksRuntimeSize() {
        return networksRuntimeSize;
    }

    /**
     * Sets the value of the networksRuntimeSize property.
     *
     * @param value allowed object is {@link Long }
     */
    public void setNetworksRuntimeSize(Long value) {
        this.networksRuntimeSize = value;
    }

}

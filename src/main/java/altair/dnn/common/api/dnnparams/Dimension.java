package altair.dnn.common.api.dnnparams;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlValue;

/**
 * Element "dimension" whose text content is the value and whose four attributes are all required;
 * with field access, JAXB reads and writes the fields directly, not the getters and setters.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "value" })
@XmlRootElement(name = "dimension")
public class Dimension {

    @XmlValue
    protected String value;
    // The schema type is unsignedShort (0 to 65535), so an int is used; Java short is signed and
    // cannot hold the upper half of that range.
    @XmlAttribute(name = "size", required = true)
    @XmlSchemaType(name = "unsignedShort")
    protected int size;
    // unsignedByte (0 to 255) does not fit a signed Java byte, so short is used; nothing here
    // checks the range before marshalling.
    @XmlAttribute(name = "serializationOrder", required = true)
    @XmlSchemaType(name = "unsignedByte")
    protected short serializationOrder;
    // Same unsignedByte-in-short rule as serializationOrder.
    @XmlAttribute(name = "ordinal", required = true)
    @XmlSchemaType(name = "unsignedByte")
    protected short ordinal;
    // Same unsignedByte-in-short rule; a primitive, so an unset padding is written as 0, not left
    // out.
    @XmlAttribute(name = "padding", required = true)
    @XmlSchemaType(name = "unsignedByte")
    protected short padding;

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
     * Gets the value of the size property.
     */
    public int getSize() {
        return size;
    }

    /**
     * Sets the value of the size property.
     */
    public void setSize(int value) {
        this.size = value;
    }

    /**
     * Gets the value of the serializationOrder property.
     */
    public short getSerializationOrder() {
        return serializationOrder;
    }

    /**
     * Sets the value of the serializationOrder property.
     */
    public void setSerializationOrder(short value) {
        this.serializationOrder = value;
    }

    /**
     * Gets the value of the ordinal property.
     */
    public short getOrdinal() {
        return ordinal;
    }

    /**
     * Sets the value of the ordinal property.
     */
    public void setOrdinal(short value) {
        this.ordinal = value;
    }

    /**
     * Gets the value of the padding property.
     */
    public short getPadding() {
        return padding;
    }

    /**
     * Sets the value of the padding property.
     */
    public void setPadding(short value) {
        this.padding = value;
    }

}

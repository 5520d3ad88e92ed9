package altair.dnn.common.api.dnnparams;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tensorInfo", propOrder = { "dimensions" })
@XmlSeeAlso({ InputTensorInfo.class })
public class TensorInfo {

    // Required child element; a null value is left out when marshalling rather than rejected.
    @XmlElement(required = true)
    protected Dimensions dimensions;
    @XmlAttribute(name = "ordinal", required = true)
    @XmlSchemaType(name = "unsignedByte")
    protected short ordinal;
    @XmlAttribute(name = "name", required = true)
    protected String name;
    // Java long because unsignedInt goes beyond the range of int; negative values are not
    // rejected.
    @XmlAttribute(name = "l2Offset", required = true)
    @XmlSchemaType(name = "unsignedInt")
    protected long l2Offset;
    // unsignedByte held in a short. Nothing keeps it equal to the number of entries in the
    // dimensions list.
    @XmlAttribute(name = "numOfDimensions", required = true)
    @XmlSchemaType(name = "unsignedByte")
    protected short numOfDimensions;
    // unsignedByte held in a short, so 0 to 255 in the schema.
    @XmlAttribute(name = "bitsPerElement", required = true)
    @XmlSchemaType(name = "unsignedByte")
    protected short bitsPerElement;
    // unsignedShort held in an int, so 0 to 65535 in the schema.
    @XmlAttribute(name = "shift", required = true)
    @XmlSchemaType(name = "unsignedShort")
    protected int shift;
    // A primitive float; an unset scale is written as 0.0 and cannot be left out.
    @XmlAttribute(name = "scale", required = true)
    protected float scale;
    // Required; a null value is left out when marshalling, which breaks the schema rule.
    @XmlAttribute(name = "format", required = true)
    protected TensorFormatType format;

    /**
     * Gets the value of the dimensions property.
     *
     * @return possible object is {@link Dimensions }
     */
    public Dimensions getDimensions() {
        return dimensions;
    }

    /**
     * Sets the value of the dimensions property.
     *
     * @param value allowed object is {@link Dimensions }
     */
    public void setDimensions(Dimensions value) {
        this.dimensions = value;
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
     * Gets the value of the name property.
     *
     * @return possible object is {@link String }
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     *
     * @param value allowed object is {@link String }
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the l2Offset property.
     */
    public long getL2Offset() {
        return l2Offset;
    }

    /**
     * Sets the value of the l2Offset property.
     */
    public void setL2Offset(long value) {
        this.l2Offset = value;
    }

    /**
     * Gets the value of the numOfDimensions property.
     */
    public short getNumOfDimensions() {
        return numOfDimensions;
    }

    /**
     * Sets the value of the numOfDimensions property.
     */
    public void setNumOfDimensions(short value) {
        this.numOfDimensions = value;
    }

    /**
     * Gets the value of the bitsPerElement property.
     */
    public short getBitsPerElement() {
        return bitsPerElement;
    }

    /**
     * Sets the value of the bitsPerElement property.
     */
    public void setBitsPerElement(short value) {
        this.bitsPerElement = value;
    }

    /**
     * Gets the value of the shift property.
     */
    public int getShift() {
        return shift;
    }

    /**
     * Sets the value of the shift property.
     */
    public void setShift(int value) {
        this.shift = value;
    }

    /**
     * Gets the value of the scale property.
     */
    public float getScale() {
        return scale;
    }

    /**
     * Sets the value of the scale property.
     */
    public void setScale(float value) {
        this.scale = value;
    }

    /**
     * Gets the value of the format property.
     *
     * @return possible object is {@link TensorFormatType }
     */
    public TensorFormatType getFormat() {
        return format;
    }

    /**
     * Sets the value of the format property.
     *
     * @param value allowed object is {@link TensorFormatType }
     */
    public void setFormat(TensorFormatType value) {
        this.format = value;
    }

}

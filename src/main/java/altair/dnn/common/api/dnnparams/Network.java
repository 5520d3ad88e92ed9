package altair.dnn.common.api.dnnparams;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * One network; inputTensors comes before outputTensors, and both are required child elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "inputTensors", "outputTensors" })
@XmlRootElement(name = "network")
public class Network {

    // Required in the schema, but a null value is silently left out when marshalling.
    @XmlElement(required = true)
    protected InputTensors inputTensors;
    @XmlElement(required = true)
    protected OutputTensors outputTensors;
    // Optional attribute; null omits it.
    @XmlAttribute(name = "name")
    protected String name;
    // A boxed Short, unlike the primitive ordinal on tensors, so the attribute can be absent; it
    // holds the unsignedByte range 0 to 255.
    @XmlAttribute(name = "ordinal")
    @XmlSchemaType(name = "unsignedByte")
    protected Short ordinal;
    // Optional attribute; it is free text and is not checked against any enum.
    @XmlAttribute(name = "type")
    protected String type;

    /**
     * Gets the value of the inputTensors property.
     *
     * @return possible object is {@link InputTensors }
     */
    public InputTensors getInputTensors() {
        return inputTensors;
    }

    /**
     * Sets the value of the inputTensors property.
     *
     * @param value allowed object is {@link InputTensors }
     */
    public void setInputTensors(InputTensors value) {
        this.inputTensors = value;
    }

    /**
     * Gets the value of the outputTensors property.
     *
     * @return possible object is {@link OutputTensors }
     */
    public OutputTensors getOutputTensors() {
        return outputTensors;
    }

    /**
     * Sets the value of the outputTensors property.
     *
     * @param value allowed object is {@link OutputTensors }
     */
    public void setOutputTensors(OutputTensors value) {
        this.outputTensors = value;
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
     * Gets the value of the ordinal property.
     *
     * @return possible object is {@link Short }
     */
    public Short getOrdinal() {
        return ordinal;
    }

    /**
     * Sets the value of the ordinal property.
     *
     * @param value allowed object is {@link Short }
     */
    public void setOrdinal(Short value) {
        this.ordinal = value;
    }

    /**
     * Gets the value of the type property.
     *
     * @return possible object is {@link String }
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     *
     * @param value allowed object is {@link String }
     */
    public void setType(String value) {
        this.type = value;
    }

}

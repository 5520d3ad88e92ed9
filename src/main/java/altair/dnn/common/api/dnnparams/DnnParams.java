package altair.dnn.common.api.dnnparams;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Root element; networks is written before l2memory, as propOrder requires.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "networks", "l2Memory" })
@XmlRootElement(name = "dnnParams")
public class DnnParams {

    // Required only in the schema sense; marshalling does not reject a null value, it just leaves
    // the element out.
    @XmlElement(required = true)
    protected Networks networks;
    // The XML element is lower-case "l2memory" while the Java property is l2Memory; the two names
    // are not interchangeable.
    @XmlElement(name = "l2memory", required = true)
    protected L2Memory l2Memory;

    /**
     * Gets the value of the networks property.
     *
     * @return possible object is {@link Networks }
     */
    public Networks getNetworks() {
        return this.networks;
    }

    /**
     * Sets the value of the networks property.
     *
     * @param value allowed object is {@link Networks }
     */
    public void setNetworks(Networks value) {
        this.networks = value;
    }

    /**
     * Gets the value of the l2Memory property.
     *
     * @return possible object is {@link L2Memory }
     */
    public L2Memory getL2Memory() {
        return this.l2Memory;
    }

    /**
     * Sets the value of the l2Memory property.
     *
     * @param value allowed object is {@link L2Memory }
     */
    public void setL2Memory(L2Memory value) {
        this.l2Memory = value;
    }

}

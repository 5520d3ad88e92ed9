/*
 * Binds an input tensor to XML by adding a required persistency attribute to the dimensions and
 * attributes inherited from TensorInfo.
 */
package altair.dnn.common.api.dnnparams;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "inputTensorInfo")
public class InputTensorInfo extends TensorInfo {

    /**
     * The schema type is unsignedByte (0 to 255), which fits in a short, and a primitive field is
     * always written, as 0 when never set.
     */
    @XmlAttribute(name = "persistency", required = true)
    @XmlSchemaType(name = "unsignedByte")
    protected short persistency;

    /**
     * Gets the value of the persistency property.
     */
    public short getPersistency() {
        return persistency;
    }

    /**
     * Sets the value of the persistency property.
     */
    public void setPersistency(short value) {
        this.persistency = value;
    }

}

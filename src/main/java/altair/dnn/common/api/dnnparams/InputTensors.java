package altair.dnn.common.api.dnnparams;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper element for inputTensor children; each child is marshalled with the inputTensorInfo
 * type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "inputTensor" })
@XmlRootElement(name = "inputTensors")
public class InputTensors {

    // Null until first read through the getter; an empty list gives an empty element.
    protected List<InputTensorInfo> inputTensor;

    /**
     * Gets the value of the inputTensor property.
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the inputTensor property.
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getInputTensor().add(newItem);
     * </pre>
     * <p>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link InputTensorInfo }
     */
    public List<InputTensorInfo> getInputTensor() {
        // Lazy creation guarantees a non-null list to callers, and the caller owns all later
        // changes to it.
        if (inputTensor == null) {
            inputTensor = new ArrayList<InputTensorInfo>();
        }
        return this.inputTensor;
    }

}

package altair.dnn.common.api.dnnparams;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper element for outputTensor children, which are plain TensorInfo with no persistency
 * attribute.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "outputTensor" })
@XmlRootElement(name = "outputTensors")
public class OutputTensors {

    // Null until first read through the getter.
    protected List<TensorInfo> outputTensor;

    /**
     * Gets the value of the outputTensor property.
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the outputTensor property.
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getOutputTensor().add(newItem);
     * </pre>
     * <p>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link TensorInfo }
     */
    public List<TensorInfo> getOutputTensor() {
        // Lazy creation means callers always get a live, non-null list.
        if (outputTensor == null) {
            outputTensor = new ArrayList<TensorInfo>();
        }
        return this.outputTensor;
    }

}

package altair.dnn.common.api.dnnparams;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper element for zero or more network children.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "network" })
@XmlRootElement(name = "networks")
public class Networks {

    // Null until first read through the getter.
    protected List<Network> network;

    /**
     * Gets the value of the network property.
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the network property.
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getNetwork().add(newItem);
     * </pre>
     * <p>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Network }
     */
    public List<Network> getNetwork() {
        // Lazy creation means callers always get a live, non-null list.
        if (network == null) {
            network = new ArrayList<Network>();
        }
        return this.network;
    }

}

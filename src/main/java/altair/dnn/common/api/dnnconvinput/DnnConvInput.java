package altair.dnn.common.api.dnnconvinput;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Java class for anonymous complex type.
 * <p>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}networks"/>
 *         &lt;element name="reserved_memory" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "networks",
        "reservedMemory"
})
@XmlRootElement(name = "dnnConvInput")
public class DnnConvInput {

    // Marked required for schema generation only; the unmarshaller does not reject a document
    // without networks, so this field can stay null after a read.
    @XmlElement(required = true)
    protected DnnConvInput.Networks networks;
    // Primitive int, so an absent reserved_memory element reads as 0 and cannot be told apart from
    // an explicit 0.
    @XmlElement(name = "reserved_memory")
    protected int reservedMemory;

    /**
     * Gets the value of the networks property.
     *
     * @return possible object is
     * {@link DnnConvInput.Networks }
     */
    public DnnConvInput.Networks getNetworks() {
        // May be null if the document omitted the element or nothing was set; callers that chain
        // into getNetwork() must check first.
        return networks;
    }

    /**
     * Sets the value of the networks property.
     *
     * @param value allowed object is
     *              {@link DnnConvInput.Networks }
     */
    public void setNetworks(DnnConvInput.Networks value) {
        this.networks = value;
    }

    /**
     * Gets the value of the reservedMemory property.
     */
    public int getReservedMemory() {
        return reservedMemory;
    }

    /**
     * Sets the value of the reservedMemory property.
     */
    public void setReservedMemory(int value) {
        this.reservedMemory = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     * <p>
     * <p>The following schema fragment specifies the expected content contained within this class.
     * <p>
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="{}network" maxOccurs="unbounded"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "network"
    })
    public static class Networks {

        // Left null until first access; JAXB fills it during unmarshalling, and getNetwork()
        // creates it otherwise.
        @XmlElement(required = true)
        protected List<DnnConvInput.Networks.Network> network;

        /**
         * Gets the value of the network property.
         * <p>
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the network property.
         * <p>
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getNetwork().add(newItem);
         * </pre>
         * <p>
         * <p>
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link DnnConvInput.Networks.Network }
         *
         * @return list of networks
         */
        public List<DnnConvInput.Networks.Network> getNetwork() {
            // Lazily creating the list means callers never see null, but an empty list and an
            // absent element look the same.
            if (network == null) {
                network = new ArrayList<>();
            }
            // Returns the live list, so adding or removing items changes this object directly.
            return this.network;
        }


        /**
         * <p>Java class for anonymous complex type.
         * <p>
         * <p>The following schema fragment specifies the expected content contained within this class.
         * <p>
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element name="placeholders">
         *           &lt;complexType>
         *             &lt;complexContent>
         *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *                 &lt;sequence>
         *                   &lt;element ref="{}placeholder" maxOccurs="unbounded"/>
         *                 &lt;/sequence>
         *               &lt;/restriction>
         *             &lt;/complexContent>
         *           &lt;/complexType>
         *         &lt;/element>
         *         &lt;element name="tiling" type="{}tiling"/>
         *       &lt;/sequence>
         *       &lt;attribute name="path" type="{http://www.w3.org/2001/XMLSchema}string" />
         *       &lt;attribute name="name" type="{http://www.w3.org/2001/XMLSchema}string" />
         *       &lt;attribute name="ordinal" type="{http://www.w3.org/2001/XMLSchema}unsignedByte" />
         *       &lt;attribute name="type" type="{http://www.w3.org/2001/XMLSchema}string" />
         *       &lt;attribute name="input_persistency" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
         *       &lt;attribute name="memory-optimizer" type="{}memory-optimizer" default="normal" />
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "placeholders",
                "tiling"
        })
        public static class Network {

            // Required only in the schema sense; a network element without placeholders unmarshals
            // with this field null.
            @XmlElement(required = true)
            protected DnnConvInput.Networks.Network.Placeholders placeholders;
            // Same as placeholders: may be null after reading if the tiling element is missing.
            @XmlElement(required = true)
            protected Tiling tiling;
            @XmlAttribute(name = "path")
            protected String path;
            @XmlAttribute(name = "name")
            protected String name;
            // Short is used because unsignedByte spans 0 to 255, which does not fit a signed Java
            // byte.
            @XmlAttribute(name = "ordinal")
            @XmlSchemaType(name = "unsignedByte")
            protected Short ordinal;
            @XmlAttribute(name = "type")
            protected String type;
            // Boxed so "not present" differs from false; the getter folds null into the schema
            // default false.
            @XmlAttribute(name = "input_persistency")
            protected Boolean inputPersistency;
            // Boxed; a null here means the attribute was absent, and the getter substitutes NORMAL
            // to match the schema default.
            @XmlAttribute(name = "memory-optimizer")
            protected MemoryOptimizer memoryOptimizer;

            /**
             * Gets the value of the placeholders property.
             * <p>
             * {@link DnnConvInput.Networks.Network.Placeholders }
             */
            public DnnConvInput.Networks.Network.Placeholders getPlaceholders() {
                // Returns null when the element was absent; there is no lazy creation here, unlike
                // the list getters.
                return placeholders;
            }

            /**
             * Sets the value of the placeholders property.
             * <p>
             * {@link DnnConvInput.Networks.Network.Placeholders }
             */
            public void setPlaceholders(DnnConvInput.Networks.Network.Placeholders value) {
                this.placeholders = value;
            }

            /**
             * Gets the tiling object.
             * <p>
             * {@link Tiling }
             */
            public Tiling getTiling() {
                return tiling;
            }

            /**
             * Sets the tiling object.
             * <p>
             * {@link Tiling }
             */
            public void setTiling(Tiling value) {
                this.tiling = value;
            }

            /**
             * Gets the value of the path property.
             *
             * @return possible object is
             * {@link String }
             */
            public String getPath() {
                return path;
            }

            /**
             * Sets the value of the path property.
             *
             * @param value allowed object is
             *              {@link String }
             */
            public void setPath(String value) {
                this.path = value;
            }

            /**
             * Gets the value of the name property.
             *
             * @return possible object is
             * {@link String }
             */
            public String getName() {
                return name;
            }

            /**
             * Sets the value of the name property.
             *
             * @param value allowed object is
             *              {@link String }
             */
            public void setName(String value) {
                this.name = value;
            }

            /**
             * Gets the value of the ordinal property.
             *
             * @return possible object is
             * {@link Short }
             */
            public Short getOrdinal() {
                return ordinal;
            }

            /**
             * Sets the value of the ordinal property.
             *
             * @param value allowed object is
             *              {@link Short }
             */
            public void setOrdinal(Short value) {
                this.ordinal = value;
            }

            /**
             * Gets the value of the type property.
             *
             * @return possible object is
             * {@link String }
             */
            public String getType() {
                return type;
            }

            /**
             * Sets the value of the type property.
             *
             * @param value allowed object is
             *              {@link String }
             */
            public void setType(String value) {
                this.type = value;
            }

            /**
             * Gets the value of the inputPersistency property.
             * If not set, false is returned.
             *
             * @return the input persistency flag
             */
            public boolean isInputPersistency() {
                // Null means the attribute was not given, so the schema default false is returned.
                if (inputPersistency == null) {
                    return false;
                } else {
                    return inputPersistency;
                }
            }

            /**
             * Sets the value of the inputPersistency property.
             *
             * @param value allowed object is {@link Boolean }
             */
            public void setInputPersistency(Boolean value) {
                // Passing null restores the default; isInputPersistency() then reports false
                // again.
                this.inputPersistency = value;
            }

            /**
             * Gets the value of the memoryOptimizer property.
             * If not set, {@link MemoryOptimizer#NORMAL} is returned.
             *
             * @return possible object is {@link MemoryOptimizer }
             */
            public MemoryOptimizer getMemoryOptimizer() {
                // Null falls back to NORMAL, the schema default, so callers never receive null
                // from this getter.
                if (memoryOptimizer == null)
                    return MemoryOptimizer.NORMAL;
                else
                    return memoryOptimizer;
            }

            /**
             * Sets the value of the memoryOptimizer property.
             *
             * @param value allowed object is {@link MemoryOptimizer }
             */
            public void setMemoryOptimizer(MemoryOptimizer value) {
                // Setting null makes the getter report NORMAL again.
                this.memoryOptimizer = value;
            }


            /**
             * <p>Java class for anonymous complex type.
             * <p>
             * <p>The following schema fragment specifies the expected content contained within this class.
             * <p>
             * <pre>
             * &lt;complexType>
             *   &lt;complexContent>
             *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
             *       &lt;sequence>
             *         &lt;element ref="{}placeholder" maxOccurs="unbounded"/>
             *       &lt;/sequence>
             *     &lt;/restriction>
             *   &lt;/complexContent>
             * &lt;/complexType>
             * </pre>
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                    "placeholder"
            })
            public static class Placeholders {

                // Null until first access unless filled by unmarshalling; getPlaceholder() never
                // returns null.
                @XmlElement(required = true)
                protected List<Placeholder> placeholder;

                /**
                 * Gets the value of the placeholder property.
                 * <p>
                 * <p>
                 * This accessor method returns a reference to the live list,
                 * not a snapshot. Therefore any modification you make to the
                 * returned list will be present inside the JAXB object.
                 * This is why there is not a <CODE>set</CODE> method for the placeholder property.
                 * <p>
                 * <p>
                 * For example, to add a new item, do as follows:
                 * <pre>
                 *    getPlaceholder().add(newItem);
                 * </pre>
                 * <p>
                 * <p>
                 * <p>
                 * Objects of the following type(s) are allowed in the list
                 * {@link Placeholder }
                 *
                 * @return list of placeholders
                 */
                public List<Placeholder> getPlaceholder() {
                    // Created on demand, so an absent or empty placeholder sequence both appear as
                    // an empty list.
                    if (placeholder == null) {
                        placeholder = new ArrayList<>();
                    }
                    return this.placeholder;
                }

            }

        }

    }

}

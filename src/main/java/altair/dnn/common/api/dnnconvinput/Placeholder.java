package altair.dnn.common.api.dnnconvinput;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Java class for placeholder complex type.
 * <p>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;complexType name="placeholder">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="serInfo">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element name="dimensions">
 *                     &lt;complexType>
 *                       &lt;complexContent>
 *                         &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                           &lt;sequence>
 *                             &lt;element name="dimension" maxOccurs="unbounded">
 *                               &lt;complexType>
 *                                 &lt;complexContent>
 *                                   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                                     &lt;attribute name="serializationOrder" type="{http://www.w3.org/2001/XMLSchema}int" />
 *                                     &lt;attribute name="prePadding" type="{http://www.w3.org/2001/XMLSchema}int" />
 *                                     &lt;attribute name="postPadding" type="{http://www.w3.org/2001/XMLSchema}int" />
 *                                   &lt;/restriction>
 *                                 &lt;/complexContent>
 *                               &lt;/complexType>
 *                             &lt;/element>
 *                           &lt;/sequence>
 *                         &lt;/restriction>
 *                       &lt;/complexContent>
 *                     &lt;/complexType>
 *                   &lt;/element>
 *                 &lt;/sequence>
 *                 &lt;attribute name="simdAxis" type="{http://www.w3.org/2001/XMLSchema}int" />
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *       &lt;/sequence>
 *       &lt;attribute name="name" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "placeholder", propOrder = {
        "serInfo"
})
public class Placeholder {

    // Required only in the schema; a placeholder without serInfo unmarshals with this field null.
    @XmlElement(required = true)
    protected Placeholder.SerInfo serInfo;
    // The placeholder name comes from an attribute, so it is null when omitted.
    @XmlAttribute(name = "name")
    protected String name;

    /**
     * Gets the value of the serInfo property.
     *
     * @return possible object is
     * {@link Placeholder.SerInfo }
     */
    public Placeholder.SerInfo getSerInfo() {
        // No lazy creation; may return null.
        return serInfo;
    }

    /**
     * Sets the value of the serInfo property.
     *
     * @param value allowed object is
     *              {@link Placeholder.SerInfo }
     */
    public void setSerInfo(Placeholder.SerInfo value) {
        this.serInfo = value;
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
     * <p>Java class for anonymous complex type.
     * <p>
     * <p>The following schema fragment specifies the expected content contained within this class.
     * <p>
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element name="dimensions">
     *           &lt;complexType>
     *             &lt;complexContent>
     *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *                 &lt;sequence>
     *                   &lt;element name="dimension" maxOccurs="unbounded">
     *                     &lt;complexType>
     *                       &lt;complexContent>
     *                         &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *                           &lt;attribute name="serializationOrder" type="{http://www.w3.org/2001/XMLSchema}int" />
     *                           &lt;attribute name="prePadding" type="{http://www.w3.org/2001/XMLSchema}int" />
     *                           &lt;attribute name="postPadding" type="{http://www.w3.org/2001/XMLSchema}int" />
     *                         &lt;/restriction>
     *                       &lt;/complexContent>
     *                     &lt;/complexType>
     *                   &lt;/element>
     *                 &lt;/sequence>
     *               &lt;/restriction>
     *             &lt;/complexContent>
     *           &lt;/complexType>
     *         &lt;/element>
     *       &lt;/sequence>
     *       &lt;attribute name="simdAxis" type="{http://www.w3.org/2001/XMLSchema}int" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "dimensions"
    })
    public static class SerInfo {

        // May be null after reading if the dimensions element is missing.
        @XmlElement(required = true)
        protected Placeholder.SerInfo.Dimensions dimensions;
        // Boxed and without a default, so an absent simdAxis stays null and callers must handle
        // that before unboxing.
        @XmlAttribute(name = "simdAxis")
        protected Integer simdAxis;

        /**
         * Gets the value of the dimensions property.
         *
         * @return possible object is
         * {@link Placeholder.SerInfo.Dimensions }
         */
        public Placeholder.SerInfo.Dimensions getDimensions() {
            return dimensions;
        }

        /**
         * Sets the value of the dimensions property.
         *
         * @param value allowed object is
         *              {@link Placeholder.SerInfo.Dimensions }
         */
        public void setDimensions(Placeholder.SerInfo.Dimensions value) {
            this.dimensions = value;
        }

        /**
         * Gets the value of the simdAxis property.
         *
         * @return possible object is
         * {@link Integer }
         */
        public Integer getSimdAxis() {
            // Returns null when the attribute is absent; no default is applied.
            return simdAxis;
        }

        /**
         * Sets the value of the simdAxis property.
         *
         * @param value allowed object is
         *              {@link Integer }
         */
        public void setSimdAxis(Integer value) {
            this.simdAxis = value;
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
         *         &lt;element name="dimension" maxOccurs="unbounded">
         *           &lt;complexType>
         *             &lt;complexContent>
         *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *                 &lt;attribute name="serializationOrder" type="{http://www.w3.org/2001/XMLSchema}int" />
         *                 &lt;attribute name="prePadding" type="{http://www.w3.org/2001/XMLSchema}int" />
         *                 &lt;attribute name="postPadding" type="{http://www.w3.org/2001/XMLSchema}int" />
         *               &lt;/restriction>
         *             &lt;/complexContent>
         *           &lt;/complexType>
         *         &lt;/element>
         *       &lt;/sequence>
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "dimension"
        })
        public static class Dimensions {

            // Filled by JAXB in document order, so list position follows the order in the XML, not
            // serializationOrder.
            @XmlElement(required = true)
            protected List<Placeholder.SerInfo.Dimensions.Dimension> dimension;

            /**
             * Gets the value of the dimension property.
             * <p>
             * <p>
             * This accessor method returns a reference to the live list,
             * not a snapshot. Therefore any modification you make to the
             * returned list will be present inside the JAXB object.
             * This is why there is not a <CODE>set</CODE> method for the dimension property.
             * <p>
             * <p>
             * For example, to add a new item, do as follows:
             * <pre>
             *    getDimension().add(newItem);
             * </pre>
             * <p>
             * <p>
             * <p>
             * Objects of the following type(s) are allowed in the list
             * {@link Placeholder.SerInfo.Dimensions.Dimension }
             *
             * @return list of dimensions
             */
            public List<Placeholder.SerInfo.Dimensions.Dimension> getDimension() {
                // Created on demand; an absent dimension sequence reads as an empty list.
                if (dimension == null) {
                    dimension = new ArrayList<>();
                }
                // Returns the live list; edits change this object directly.
                return this.dimension;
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
             *       &lt;attribute name="serializationOrder" type="{http://www.w3.org/2001/XMLSchema}int" />
             *       &lt;attribute name="prePadding" type="{http://www.w3.org/2001/XMLSchema}int" />
             *       &lt;attribute name="postPadding" type="{http://www.w3.org/2001/XMLSchema}int" />
             *     &lt;/restriction>
             *   &lt;/complexContent>
             * &lt;/complexType>
             * </pre>
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "")
            public static class Dimension {

                /**
                 * Boxed with no default; getSerializationOrder() may return null, unlike the
                 * padding getters.
                 */
                @XmlAttribute(name = "serializationOrder")
                protected Integer serializationOrder;
                @XmlAttribute(name = "prePadding")
                protected Integer prePadding;
                @XmlAttribute(name = "postPadding")
                protected Integer postPadding;

                /**
                 * Gets the value of the serializationOrder property.
                 *
                 * @return possible object is {@link Integer }
                 */
                public Integer getSerializationOrder() {
                    return serializationOrder;
                }

                /**
                 * Sets the value of the serializationOrder property.
                 *
                 * @param value allowed object is {@link Integer  }
                 */
                public void setSerializationOrder(Integer value) {
                    this.serializationOrder = value;
                }

                /**
                 * Gets the value of the prePadding property.
                 * If not set, 0 is returned.
                 *
                 * @return the pre-padding
                 */
                public int getPrePadding() {
                    // An absent prePadding counts as 0, so callers get a primitive int.
                    if (prePadding == null)
                        return 0;
                    else
                        return prePadding;
                }

                /**
                 * Sets the value of the prePadding property.
                 *
                 * @param value allowed object is {@link Integer  }
                 */
                public void setPrePadding(Integer value) {
                    // Setting null makes getPrePadding() report 0 again.
                    this.prePadding = value;
                }

                /**
                 * Gets the value of the postPadding property.
                 * If not set, 0 is returned.
                 *
                 * @return the post-padding
                 */
                public int getPostPadding() {
                    // An absent postPadding counts as 0, the same as prePadding.
                    if (postPadding == null)
                        return 0;
                    else
                        return postPadding;
                }

                /**
                 * Sets the value of the postPadding property.
                 *
                 * @param value allowed object is {@link Integer  }
                 */
                public void setPostPadding(Integer value) {
                    // Setting null makes getPostPadding() report 0 again.
                    this.postPadding = value;
                }

            }

        }

    }
}

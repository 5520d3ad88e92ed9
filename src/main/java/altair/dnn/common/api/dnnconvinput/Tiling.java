package altair.dnn.common.api.dnnconvinput;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for tiling complex type.
 * <p>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;complexType name="tiling">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="tilestart" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="tileend" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="tileaxis" type="{http://www.w3.org/2001/XMLSchema}unsignedByte" default="0" />
 *       &lt;attribute name="tilecount" type="{http://www.w3.org/2001/XMLSchema}int" default="2" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tiling")
public class Tiling {
    /**
     * Kept as a raw string; nothing here parses or checks it.
     */
    @XmlAttribute(name = "tilestart")
    protected String tilestart;
    @XmlAttribute(name = "tileend")
    protected String tileend;
    /**
     * Short holds the unsignedByte range 0 to 255; null means absent, and the getter applies the
     * default 0.
     */
    @XmlAttribute(name = "tileaxis")
    @XmlSchemaType(name = "unsignedByte")
    protected Short tileaxis;
    /**
     * Null means absent; the getter substitutes the schema default 2.
     */
    @XmlAttribute(name = "tilecount")
    protected Integer tilecount;

    /**
     * Gets the value of the tilestart property.
     *
     * @return possible object is {@link String  }
     */
    public String getTilestart() {
        return tilestart;
    }

    /**
     * Sets the value of the tilestart property.
     *
     * @param value allowed object is {@link String  }
     */
    public void setTilestart(String value) {
        this.tilestart = value;
    }

    /**
     * Gets the value of the tileend property.
     *
     * @return possible object is {@link String  }
     */
    public String getTileend() {
        return tileend;
    }

    /**
     * Sets the value of the tileend property.
     *
     * @param value allowed object is {@link String  }
     */
    public void setTileend(String value) {
        this.tileend = value;
    }

    /**
     * Gets the value of the tileaxis property.
     * If not set, the default value 0 is returned.
     *
     * @return the tile axis
     */
    public short getTileaxis() {
        // Null gives 0, the schema default tileaxis.
        if (tileaxis == null)
            return 0;
        else
            return tileaxis;
    }

    /**
     * Sets the value of the tileaxis property.
     *
     * @param value allowed object is {@link Short  }
     */
    public void setTileaxis(Short value) {
        // Setting null makes getTileaxis() report 0 again.
        this.tileaxis = value;
    }

    /**
     * Gets the value of the tilecount property.
     * If not set, the default value 2 is returned.
     *
     * @return the tile count
     */
    public int getTilecount() {
        // Null gives 2, the schema default; an explicit 0 or a negative value is returned as is.
        if (tilecount == null)
            return 2;
        else
            return tilecount;
    }

    /**
     * Sets the value of the tilecount property.
     *
     * @param value allowed object is {@link Integer  }
     */
    public void setTilecount(Integer value) {
        // Setting null makes getTilecount() report 2 again.
        this.tilecount = value;
    }

}

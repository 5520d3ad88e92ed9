package altair.dnn.common.api.dnnparams;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.annotation.XmlElementDecl;
import jakarta.xml.bind.annotation.XmlRegistry;

import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the generated package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Both names have no namespace, matching the unqualified elements used across this package.
     */
    private final static QName _OutputTensor_QNAME = new QName("", "outputTensor");
    private final static QName _InputTensor_QNAME = new QName("", "inputTensor");

    /**
     * Create an instance of {@link TensorInfo }
     */
    public TensorInfo createTensorInfo() {
        return new TensorInfo();
    }

    /**
     * Create an instance of {@link InputTensorInfo }
     */
    public InputTensorInfo createInputTensorInfo() {
        return new InputTensorInfo();
    }

    /**
     * Create an instance of {@link OutputTensors }
     */
    public OutputTensors createOutputTensors() {
        return new OutputTensors();
    }

    /**
     * Create an instance of {@link DnnParams }
     */
    public DnnParams createDnnParams() {
        return new DnnParams();
    }

    /**
     * Create an instance of {@link Networks }
     */
    public Networks createNetworks() {
        return new Networks();
    }

    /**
     * Create an instance of {@link Network }
     */
    public Network createNetwork() {
        return new Network();
    }

    /**
     * Create an instance of {@link InputTensors }
     */
    public InputTensors createInputTensors() {
        return new InputTensors();
    }

    /**
     * Create an instance of {@link L2Memory }
     */
    public L2Memory createL2Memory() {
        return new L2Memory();
    }

    /**
     * Create an instance of {@link Dimension }
     */
    public Dimension createDimension() {
        return new Dimension();
    }

    /**
     * Create an instance of {@link Dimensions }
     */
    public Dimensions createDimensions() {
        return new Dimensions();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link TensorInfo }{@code >}
     */
    @XmlElementDecl(namespace = "", name = "outputTensor")
    public JAXBElement<TensorInfo> createOutputTensor(TensorInfo value) {
        // The declared type is TensorInfo, so outputTensor elements unmarshal as TensorInfo even
        // though subclasses exist.
        return new JAXBElement<TensorInfo>(_OutputTensor_QNAME, TensorInfo.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link InputTensorInfo }{@code
     * >}
     */
    @XmlElementDecl(namespace = "", name = "inputTensor")
    public JAXBElement<InputTensorInfo> createInputTensor(InputTensorInfo value) {
        return new JAXBElement<InputTensorInfo>(_InputTensor_QNAME, InputTensorInfo.class, null, value);
    }

}

package altair.dnn.common.api.dnnconvinput;

import jakarta.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the altair.dnn.common.api.dnnconvinput package.
 */
@XmlRegistry
public class ObjectFactory {


    /**
     * Create a new ObjectFactory that can be used to create new instances of schema
     * derived classes for package: altair.dnn.common.api.dnnconvinput
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link DnnConvInput }
     */
    public DnnConvInput createDnnConvInput() {
        // JAXB uses these factory methods to build each element type while unmarshalling.
        return new DnnConvInput();
    }

    /**
     * Create an instance of {@link Placeholder }
     */
    public Placeholder createPlaceholder() {
        return new Placeholder();
    }

    /**
     * Create an instance of {@link Placeholder.SerInfo }
     */
    public Placeholder.SerInfo createPlaceholderSerInfo() {
        // Nested types get their own factory methods because they are bound as static nested
        // classes.
        return new Placeholder.SerInfo();
    }

    /**
     * Create an instance of {@link Placeholder.SerInfo.Dimensions }
     */
    public Placeholder.SerInfo.Dimensions createPlaceholderSerInfoDimensions() {
        return new Placeholder.SerInfo.Dimensions();
    }


    /**
     * Create an instance of {@link DnnConvInput.Networks }
     */
    public DnnConvInput.Networks createDnnConvInputNetworks() {
        return new DnnConvInput.Networks();
    }

    /**
     * Create an instance of {@link DnnConvInput.Networks.Network }
     */
    public DnnConvInput.Networks.Network createDnnConvInputNetworksNetwork() {
        return new DnnConvInput.Networks.Network();
    }

    /**
     * Create an instance of the {@link Tiling } object
     */
    public Tiling createTiling() {
        return new Tiling();
    }

    /**
     * Create an instance of {@link Placeholder.SerInfo.Dimensions.Dimension }
     */
    public Placeholder.SerInfo.Dimensions.Dimension createPlaceholderSerInfoDimensionsDimension() {
        return new Placeholder.SerInfo.Dimensions.Dimension();
    }

    /**
     * Create an instance of {@link DnnConvInput.Networks.Network.Placeholders }
     */
    public DnnConvInput.Networks.Network.Placeholders createDnnConvInputNetworksNetworkPlaceholders() {
        return new DnnConvInput.Networks.Network.Placeholders();
    }

}

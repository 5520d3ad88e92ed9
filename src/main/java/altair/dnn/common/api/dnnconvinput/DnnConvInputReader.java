package altair.dnn.common.api.dnnconvinput;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Unmarshaller;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Source;
import javax.xml.transform.sax.SAXSource;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class is used to read and validate user input configuration file for DNN network
 */
public class DnnConvInputReader {

    /**
     * Stays null when the unmarshalled root is not a DnnConvInput; valid is then false, and the
     * getters throw before touching it.
     */
    private DnnConvInput inputConfiguration;
    private File file;
    /**
     * Starts true and is cleared only on an unexpected root type; parse failures throw from the
     * constructor instead.
     */
    private boolean valid = true;

    /**
     * Reads the given multiple networks configuration file
     */
    public DnnConvInputReader(File file) {
        try {
            this.file = file;
            // A missing file fails here with IllegalArgumentException, before any parser is built.
            if (!file.exists()) {
                throw new IllegalArgumentException("Illegal multiple networks configuration file " + file.toPath().toString());
            }

            JAXBContext jaxbContext = JAXBContext.newInstance(DnnConvInput.class);
            Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // External entity resolution is turned off so the document cannot pull in content from
            // other files or URLs.
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // disable external DTDs as well
            spf.setFeature(
                    "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // Parsing goes through a configured SAX reader rather than the file directly, so the
            // features set above take effect.
            // The reader is closed when parsing ends, whether it succeeds or throws.
            try (InputStreamReader reader = new InputStreamReader(new FileInputStream(file))) {
                Source xmlSource = new SAXSource(spf.newSAXParser().getXMLReader(), new InputSource(reader));

                Object input = jaxbUnmarshaller.unmarshal(xmlSource);
                // Guards against a document whose root element maps to another class in the registry.
                if (input instanceof DnnConvInput) {
                    inputConfiguration = (DnnConvInput) input;
                } else {
                    valid = false;
                }
            }
        } catch (JAXBException | SAXException | ParserConfigurationException e) {
            // Checked parse and setup failures are rethrown unchecked, with the file path and the
            // original cause.
            throw new RuntimeException("Cannot parse multiple networks configuration file " + file.toPath().toString(), e);
        } catch (FileNotFoundException e) {
            throw new RuntimeException("Multiple networks configuration file " + file.toPath().toString() + " not found", e);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Get the list of all networks specified in multi-network configuration file
     *
     * @return list of all networks
     */
    public List<DnnConvInput.Networks.Network> getNetworks() {
        if (valid) {
            // Reads the field directly, so a document without a networks element gives a
            // NullPointerException here.
            return inputConfiguration.networks.getNetwork();
        } else {
            throw new RuntimeException("Multiple networks configuration file " + file.toPath().toString() + " is invalid");
        }
    }

    /**
     * Returns 0 when reserved_memory was absent, because the field is a primitive.
     */
    public int getReservedMemory() {
        if (valid) {
            return inputConfiguration.getReservedMemory();
        } else {
            throw new RuntimeException("Multiple networks configuration file " + file.toPath().toString() + " is invalid");
        }
    }

    /**
     * Check if the configuration file is valid
     *
     * @return true if the configuration file is valid, false otherwise
     */
    public boolean isValid() {
        return valid;
    }
}

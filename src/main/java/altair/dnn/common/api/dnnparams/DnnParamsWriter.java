/*
 * Marshals a DnnParams object tree into formatted XML with JAXB, either into a String or into a
 * file in a chosen folder, and then copies the schema resource bundled with this class into the
 * same folder. A writer instance holds the tree, the target folder and a suffix. write() derives
 * both output names from that suffix, so the XML file and its schema share it. Every failure is
 * rethrown as an unchecked RuntimeException that wraps the cause.
 */
package altair.dnn.common.api.dnnparams;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.Marshaller;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public class DnnParamsWriter {

    private final DnnParams dnnParams;
    private final File dnnParamsFolderPath;
    private final String suffix;

    public DnnParamsWriter(DnnParams dnnParams, File dnnParamsFolderPath, String suffix) {
        this.dnnParams = dnnParams;
        this.dnnParamsFolderPath = dnnParamsFolderPath;
        this.suffix = suffix;
    }

    /**
     * The suffix goes between the fixed stem and the extension, so a suffix of "_a" gives
     * "dnnParams_a.xml".
     */
    public static String outputFileName(String suffix) {
        return "dnnParams" + suffix + ".xml";
    }

    public static String writeToString(DnnParams dnnParams) {
        try {
            // A new context and marshaller are built on each call, and any exception from building
            // or marshalling is wrapped.
            JAXBContext jaxbContext = JAXBContext.newInstance(DnnParams.class);
            Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
            jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);

            StringWriter writer = new StringWriter();
            jaxbMarshaller.marshal(dnnParams, writer);
            return writer.toString();
        } catch (Exception e) {
            throw new RuntimeException("Error writing DNN params file to String", e);
        }
    }

    public void write() {

        String dnnParamsFileName = outputFileName(suffix);
        try {
            File file = new File(dnnParamsFolderPath, dnnParamsFileName);

            JAXBContext jaxbContext = JAXBContext.newInstance(DnnParams.class);
            Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
            jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);

            // The XML is written before the schema copy, so a marshalling failure throws before
            // any schema file is created.
            jaxbMarshaller.marshal(dnnParams, file);

        } catch (Exception e) {
            throw new RuntimeException("Error writing DNN params file to " + dnnParamsFileName, e);
        }

        // The resource name is resolved relative to this class's package, and the stream is closed
        // when the block ends.
        try (InputStream source = getClass().getResourceAsStream("dnnParams.xsd")) {
            String dnnSchemaFileName = "dnnParams" + suffix + ".xsd";
            Path dest = new File(dnnParamsFolderPath, dnnSchemaFileName).toPath();
            // REPLACE_EXISTING overwrites a schema file left by an earlier run; without it, the
            // copy would fail when that file exists.
            Files.copy(source, dest, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new RuntimeException("Error writing DNN params schema file file ", e);
        }
    }

}

// Stand-in for the outside package uni.model.converter. The file format is the stand-in's own: one
// ObjectOutputStream (Java serialization) holding the UniModel object, constants included.
package uni.model.converter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import uni.model.model.UniModel;

/** Writes a model to the file that a UniModelPath names. */
public final class UniModelToGraphDefConverter {
    public static final UniModelToGraphDefConverter INSTANCE = new UniModelToGraphDefConverter();

    private UniModelToGraphDefConverter() {
    }

    /** Writes the model, with its constants inside (the only ConstSavingMethod), and gives the file written. */
    public File convert(UniModel model, UniModelPath path, ConstSavingMethod constSavingMethod) {
        File file = path.toFile();
        if (path.getCreateDirs() && file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(model);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot write uni model " + file, e);
        }
        return file;
    }
}

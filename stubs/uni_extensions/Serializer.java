// Stand-in for the outside package `uni_extensions`: reads a .um.pb model file, which holds the UniModel as one
// Java-serialized object (the format the uni converter stand-in writes).
package uni_extensions;

import uni.model.model.UniModel;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.UncheckedIOException;

public class Serializer {
    public static UniModel load(String path) {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(path))) {
            return (UniModel) in.readObject();
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read uni model " + path, e);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("cannot read uni model " + path, e);
        }
    }
}

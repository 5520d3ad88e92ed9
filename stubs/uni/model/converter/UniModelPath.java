// Stand-in for the outside package uni.model.converter.
package uni.model.converter;

import java.io.File;

/** Where a model file goes: dir/nameNoExt.um.pb; with createDirs, the converter makes missing folders first. */
public class UniModelPath {
    private static final String EXTENSION = ".um.pb";

    private final String dir;
    private final String nameNoExt;
    private final boolean createDirs;

    public UniModelPath(String dir, String nameNoExt, boolean createDirs) {
        this.dir = dir;
        this.nameNoExt = nameNoExt;
        this.createDirs = createDirs;
    }

    public boolean getCreateDirs() {
        return createDirs;
    }

    public File toFile() {
        return new File(dir, nameNoExt + EXTENSION);
    }
}

/*
 * Holds a tensor's name, shape and file path, set once by the constructor and then only read back
 * through getters.
 */
package altair.dnn.common.loader;

public class TensorInfoJson {
    private String name ;
    private String file ;
    private int[] shape ;
    /**
     * Arguments come in the order name, shape, file, which differs from the field order.
     */
    public TensorInfoJson(String name, int[] shape,String file) {
        this.name = name;
        this.shape = shape;
        this.file = file;
    }
    public String getName() {
        return name;
    }

    public int[] getShape() {
        return shape;
    }

    public String getFile() {
        return file;
    }
}

/*
 * Converts between raw bytes and float or double values in one fixed byte order, and reads whole
 * files into float arrays. The two shared instances cover big- and little-endian data. For a file,
 * parseFileToFloatArray calls readBytesFromFile, which returns a Result. If that Result has bytes,
 * toFloatArray decodes them; otherwise the stored error message goes into the thrown
 * RuntimeException.
 */
package altair.dnn.common.util;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.file.Files;

public class NumberSerializer {

    /**
     * Holds either the file bytes with an empty error, or null data with an error message.
     */
    static class Result {
        String error ;
        byte[] data ;

        public Result(byte[] data,String error) {
            this.error = error ;
            this.data = data ;
        }
    }

    public static NumberSerializer BIG_ENDIAN = new NumberSerializer(ByteOrder.BIG_ENDIAN) ;
    public static NumberSerializer LITTLE_ENDIAN = new NumberSerializer(ByteOrder.LITTLE_ENDIAN) ;

    private final ByteOrder bo;

    public NumberSerializer(ByteOrder bo) {
        this.bo = bo;
    }

    public double toDouble(byte[] bytes) {
        // Decodes only the first 8 bytes; an array shorter than 8 bytes throws
        // BufferUnderflowException.
        return ByteBuffer.wrap(bytes).order(this.bo).getDouble();
    }

    public byte[] toByteArray(float[] values) {
        FloatBuffer fb = FloatBuffer.wrap(values);
        // Each float takes 4 bytes, so 3 floats give a 12-byte buffer. The order is set before
        // asFloatBuffer so the view writes in that order.
        ByteBuffer bb = ByteBuffer.allocate(fb.capacity()*4) .order(this.bo);
        bb.asFloatBuffer().put(fb);
        return bb.array();
    }

    public float[] getFloatsArray(FloatBuffer fb) {
        // Sized by capacity, so the buffer's position is expected to be zero.
        float[] floats = new float[fb.capacity()];
        fb.get(floats);
        return floats;
    }

    public float[] toFloatArray(byte[] bytes) {
        assert (bytes.length % 4) == 0 ;
        // Each float uses 4 bytes. When assertions are off, leftover bytes are dropped: 10 bytes
        // give 2 floats.
        FloatBuffer fb = ByteBuffer.wrap(bytes).order(this.bo).asFloatBuffer();
        return getFloatsArray(fb);
    }

    Result readBytesFromFile(File file) {
        // Directories and missing paths return an error Result rather than throwing.
        if(file.isFile()) {
            try {
                return new Result(Files.readAllBytes(file.toPath()),""); // may throw errors
            } catch (IOException e) {
                return new Result(null,e.toString()) ;
            }
        } else {
            return new Result(null,"file '"+file+"'not found") ;
        }
    }

    public static float[] readFloatConvertToFloat(File dataFile) {
        return LITTLE_ENDIAN.parseFileToFloatArray(dataFile);
    }

    public float[] parseFileToFloatArray(File filePath) {
        Result answer = readBytesFromFile(filePath) ;
        byte[] bs = answer.data;
        if(bs != null) {
            return toFloatArray(bs);
        } else {
            throw conversionRuntimeException(filePath, "float",answer.error);
        }

    }
    private RuntimeException conversionRuntimeException (File path, String type, String reason) {
        return new RuntimeException( "could not convert '" + path.getName()
         + "' to " +  type + " array, reason: " + reason);
    }

    public static float[] readByteConvertToFloat(File dataFile) {
        byte[] bytes = LITTLE_ENDIAN.readBytesFromFile(dataFile).data;
        float[] floats = new float[bytes.length];
        for (int i = 0; i < floats.length; i++) {
            // Each signed byte becomes one float, so byte 0xFF gives -1.0.
            floats[i] =  bytes[i] ;
        }
        return floats;
    }
}

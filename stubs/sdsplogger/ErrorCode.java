// Stand-in for the outside logger package (sdsplogger): an error code is a process exit value plus a four-letter code.
// Plain rule: GeneralError is exit value 1, code "FEGE" (the code DnnErrorHandler uses for general errors).
package sdsplogger;

public final class ErrorCode {
    public static final ErrorCode GeneralError = of(1, "FEGE");

    private final int returnValue;
    private final String code;

    private ErrorCode(int returnValue, String code) {
        this.returnValue = returnValue;
        this.code = code;
    }

    public static ErrorCode of(int returnValue, String code) {
        return new ErrorCode(returnValue, code);
    }

    /** The process exit value. */
    public int getReturnValue() {
        return returnValue;
    }

    /** The four-letter code. */
    public String getCode() {
        return code;
    }

    /** Throws a SdspFailException with this code and the given text. */
    public void fail(String msg) {
        throw new SdspFailException(this, msg, null);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ErrorCode && ((ErrorCode) o).returnValue == returnValue && ((ErrorCode) o).code.equals(code);
    }

    @Override
    public int hashCode() {
        return 31 * returnValue + code.hashCode();
    }

    @Override
    public String toString() {
        return code + "(" + returnValue + ")";
    }
}

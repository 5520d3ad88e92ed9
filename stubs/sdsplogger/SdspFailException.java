// Stand-in for the outside logger package (sdsplogger): a fatal error that carries its error code.
package sdsplogger;

import message.ErrorMessage;

public class SdspFailException extends RuntimeException {
    private final ErrorCode errorCode;

    public SdspFailException(ErrorCode errorCode, String msg, Throwable cause) {
        super(msg, cause);
        this.errorCode = errorCode;
    }

    /** Takes the code and the formatted text of the message. */
    public SdspFailException(ErrorMessage message) {
        this(message.getErrorCode(), message.format(), null);
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}

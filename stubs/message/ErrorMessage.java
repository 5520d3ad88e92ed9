// Stand-in for the outside message package: an error text with the error code it is reported under.
package message;

import sdsplogger.ErrorCode;

public class ErrorMessage {
    private final ErrorCode errorCode;
    private final String text;

    public ErrorMessage(ErrorCode errorCode, String text) {
        this.errorCode = errorCode;
        this.text = text;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    /** The full text: "[code] text", e.g. "[FECE] Conversion Error: x". */
    public String format() {
        return "[" + errorCode.getCode() + "] " + text;
    }
}

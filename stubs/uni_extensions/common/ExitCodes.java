// Stand-in for the outside package uni_extensions.common: the converter's error codes.
// Plain rule: exit values 2 to 9 in the order below (1 is sdsplogger.ErrorCode.GeneralError), each with its own
// four-letter code.
package uni_extensions.common;

import sdsplogger.ErrorCode;

public final class ExitCodes {
    public static final ErrorCode ConversionError = ErrorCode.of(2, "FECE");
    public static final ErrorCode InsufficientMemoryAllocation = ErrorCode.of(3, "FEMA");
    public static final ErrorCode InsufficientMemory = ErrorCode.of(4, "FEIM");
    public static final ErrorCode TilingError = ErrorCode.of(5, "FETE");
    public static final ErrorCode LoggerError = ErrorCode.of(6, "FELE");
    public static final ErrorCode ReplacerError = ErrorCode.of(7, "FERE");
    public static final ErrorCode TestError = ErrorCode.of(8, "FETS");
    public static final ErrorCode VerificationError = ErrorCode.of(9, "FEVE");

    private ExitCodes() {
    }
}

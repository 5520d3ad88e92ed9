// Stand-in for the outside logging package (uni_extensions.logging): the converter's logger, printing through
// sdsplogger.SdspLogger by severity (debug lines only when DEBUG is enabled).
package uni_extensions.logging;

import message.ErrorMessage;
import message.Severity;
import sdsplogger.SdspLogger;

public class FeLogger {
    private final SdspLogger logger = new SdspLogger();

    /** The underlying logger. */
    public SdspLogger logger() {
        return logger;
    }

    public boolean isEnabled(Severity severity) {
        return logger.isEnabled(severity);
    }

    public void debug(String text) {
        logger.log(Severity.DEBUG, text);
    }

    public void info(String text) {
        logger.log(Severity.INFO, text);
    }

    public void warn(String text) {
        logger.log(Severity.WARN, text);
    }

    /** Prints the formatted message, e.g. "ERROR: [FECE] Conversion Error: x". */
    public void error(ErrorMessage message) {
        logger.log(Severity.ERROR, message.format());
    }

    /** Reports that step of total steps is done. */
    public void setProgress(int step, int total) {
        logger.log(Severity.INFO, "progress " + step + "/" + total);
    }
}

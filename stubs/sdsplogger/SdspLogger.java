// Stand-in for the outside logger package (sdsplogger): writes one line per message to System.err.
// Plain rule: a severity is printed when it is at least the level named by the system property "sdsplogger.level"
// (TRACE, DEBUG, INFO, WARN or ERROR; INFO when unset), read at each call.
package sdsplogger;

import message.DebugMessage;
import message.Severity;

public class SdspLogger {
    public boolean isEnabled(Severity severity) {
        return severity.compareTo(Severity.valueOf(System.getProperty("sdsplogger.level", "INFO"))) >= 0;
    }

    /** Prints "SEVERITY: text" when the severity is enabled. */
    public void log(Severity severity, String text) {
        if (isEnabled(severity)) {
            System.err.println(severity + ": " + text);
        }
    }

    public void trace(String text) {
        log(Severity.TRACE, text);
    }

    public void debug(String text) {
        log(Severity.DEBUG, text);
    }

    /** A message for the user, shown at INFO. */
    public void message(DebugMessage message) {
        log(Severity.INFO, message.format());
    }
}

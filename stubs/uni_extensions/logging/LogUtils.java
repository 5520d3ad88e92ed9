// Stand-in for the outside logging package (uni_extensions.logging): logging helpers.
package uni_extensions.logging;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class LogUtils {
    private LogUtils() {
    }

    /** The stack trace of t as printed by printStackTrace. */
    public static String stackTrace(Throwable t) {
        StringWriter out = new StringWriter();
        t.printStackTrace(new PrintWriter(out));
        return out.toString();
    }
}

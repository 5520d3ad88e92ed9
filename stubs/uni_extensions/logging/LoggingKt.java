// Stand-in for the outside logging package (uni_extensions.logging): the file facade holding the shared logger.
package uni_extensions.logging;

public final class LoggingKt {
    public static final FeLogger Logger = new FeLogger();

    private LoggingKt() {
    }
}

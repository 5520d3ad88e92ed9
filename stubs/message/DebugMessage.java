// Stand-in for the outside message package: a coded informational message (not an error).
package message;

public class DebugMessage {
    private final String code;
    private final String text;

    public DebugMessage(String code, String text) {
        this.code = code;
        this.text = text;
    }

    /** The full text: "[code] text", e.g. "[MPL] Using mixed precision linear". */
    public String format() {
        return "[" + code + "] " + text;
    }
}

// Stand-in for the outside logger package (sdsplogger): a condition check that fails with ErrorCode.GeneralError.
package sdsplogger;

public final class Require {
    private Require() {
    }

    /** Throws a SdspFailException carrying msg when cond is false. */
    public static void invoke(boolean cond, String msg) {
        if (!cond) {
            ErrorCode.GeneralError.fail(msg);
        }
    }
}

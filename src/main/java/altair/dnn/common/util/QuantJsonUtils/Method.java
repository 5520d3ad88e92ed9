/*
 * Two constants, nc and sqnr, with no fields or behavior.
 */
package altair.dnn.common.util.QuantJsonUtils;

public enum Method {
    nc, sqnr
}

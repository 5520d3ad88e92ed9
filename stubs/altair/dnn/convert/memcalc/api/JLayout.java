// Stand-in for the outside memcalc API: the layout of a tensor.
package altair.dnn.convert.memcalc.api;

public enum JLayout { H_W_C, C_H_W }

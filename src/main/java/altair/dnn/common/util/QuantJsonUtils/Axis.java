package altair.dnn.common.util.QuantJsonUtils;

public enum Axis {
        /*Element Wise is the same as a scalar
         * Varying Weights are Per_Oc (output channel)
         *Weights For Conv2D and DepWis are per_Oc
         * Weights for Dense are per_Ic (Input channel)
         * Fixed Weights are Element Wise (per tensor)
         * Activations are per tensor
         * Element WIse is something like "add"*/
        element_wise,
        /**
         * Kept distinct from element_wise, though the note above treats them alike.
         */
        tensor_wise,
        per_Ic,
        per_Oc

}

// Stand-in for the outside execution model: the axis order a network's tensors use.
package execution_model;

public enum AxisConvention {
    HWC,
    CHW,
    NoConvention
}

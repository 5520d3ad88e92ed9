// Stand-in for the outside package uni.model.model.uni.layer.
package uni.model.model.uni.layer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads a node map that UniLayer.toNodeMap gave back into a layer (see UniLayer.nodeToUniLayer). Most layers are
 * built by the one public constructor of class "UniLayer" + op, which takes the name, the layer's parameters, then
 * outShapes, outDtypes, history and attrs; below, each op lists the keys of its parameters in constructor order.
 */
class UniLayerNode {
    private static final String[] TAIL = {"outShapes", "outDtypes", "history", "attrs"};

    private final Map<String, Object> node;

    UniLayerNode(Map<String, Object> node) {
        this.node = node;
    }

    @SuppressWarnings("unchecked")
    private <T> T get(String key) {
        return (T) node.get(key);
    }

    UniLayer toUniLayer(String op, String name) {
        switch (op) {
            case "Abs": case "Add": case "BiasAdd": case "Cast": case "Cos": case "Div": case "Equal": case "Exp":
            case "HardSwish": case "Identity": case "MatMulBias": case "Max": case "Min": case "Mul": case "Neg":
            case "PRelu": case "Relu6": case "Rsqrt": case "Sigmoid": case "Sin": case "Sqrt": case "Sub":
            case "Swish": case "Tanh":
                return build(op, name);
            case "ArgMax": case "BatchNorm": case "Concat": case "ExpandDims": case "Softmax": case "Stack":
            case "TopKGather": case "Unstack":
                return build(op, name, "axis");
            case "Norm": case "ReduceMax": case "ReduceMean": case "ReduceSum":
                return build(op, name, "axes", "keepDims");
            case "Reshape": case "Broadcast":
                return build(op, name, "shape");
            case "Resize": case "UpSampling2D":
                return build(op, name, "height", "width", "method", "dataFormat");
            case "MultiClassNonMaxSuppression": case "MultiClassNonMaxSuppressionOBB":
                return build(op, name, "scoreThreshold", "iouThreshold", "maxDetections");
            case "AvgPool":
                return build(op, name, "kh", "kw", "sh", "sw", "phBefore", "phAfter", "pwBefore", "pwAfter",
                        "dataFormat");
            case "Conv2D":
                return build(op, name, "kh", "kw", "sh", "sw", "phBefore", "phAfter", "pwBefore", "pwAfter", "rate0",
                        "rate1", "group", "dataFormat", "weightsLayout");
            case "Conv2DTranspose":
                return build(op, name, "kh", "kw", "sh", "sw", "phBefore", "phAfter", "pwBefore", "pwAfter",
                        "outputPHAfter", "outputPWAfter", "dataFormat", "weightsLayout");
            case "Clip":
                return build(op, name, "minValue", "maxValue");
            case "Decode":
                return build(op, name, "scaleFactors", "codeSize", "clippingList", "coordinateOrientation");
            case "FullyConnected":
                return build(op, name, "weightLayout");
            case "FusedBatchNorm":
                return build(op, name, "movingMean", "movingVariance", "epsilon");
            case "Gelu":
                return build(op, name, "approximate");
            case "GroupNorm":
                return build(op, name, "numGroups", "epsilon");
            case "HardSigmoid":
                return build(op, name, "alpha", "beta");
            case "LayerNorm":
                return build(op, name, "axis", "epsilon");
            case "Matmul":
                return build(op, name, "transposeA", "transposeB");
            case "Pad":
                return build(op, name, "padList", "constantValues");
            case "Placeholder":
                return build(op, name, "ordinal", "placeholderDtype", "dataFormat");
            case "Relu":
                return build(op, name, "clippingValue");
            case "Slice":
                return build(op, name, "begin", "size");
            case "Split":
                return build(op, name, "numSplit", "splitDim");
            case "SplitV":
                return build(op, name, "splitSizes", "splitDim");
            case "Squeeze":
                return build(op, name, "squeezeDims");
            case "StrideSlice":
                return build(op, name, "begin", "end", "stride", "beginMask", "endMask", "ellipsisMask",
                        "newAxisMask", "shrinkAxisMask");
            case "TopK":
                return build(op, name, "k", "sorted");
            case "Transpose":
                return build(op, name, "axisSelect");
            case "MaxPool":
                return new UniLayerMaxPool(name, get("kh"), get("kw"), get("sh"), get("sw"), get("phBefore"),
                        get("phAfter"), get("pwBefore"), get("pwAfter"), get("outShapes"), get("outDtypes"),
                        get("dataFormat"), get("history"), get("attrs"));
            case "Output":
                return new UniLayerOutput(name, get("ordinal"), get("history"), get("attrs"));
            case "Const":
                return UniLayerConst.createFromFloatData(name, get("floatData"), get("dtype"), get("outShapes"),
                        get("history"), get("attrs"));
            default:
                throw new IllegalArgumentException("unknown uni layer op " + op + " for layer " + name);
        }
    }

    /** Calls the constructor of UniLayer + op with the name, the values of keys, then the values of TAIL. */
    private UniLayer build(String op, String name, String... keys) {
        List<Object> args = new ArrayList<>();
        args.add(name);
        for (String key : keys) args.add(node.get(key));
        for (String key : TAIL) args.add(node.get(key));
        try {
            return (UniLayer) Class.forName(UniLayer.class.getName() + op).getConstructors()[0]
                    .newInstance(args.toArray());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot build uni layer " + name + " of op " + op, e);
        }
    }
}

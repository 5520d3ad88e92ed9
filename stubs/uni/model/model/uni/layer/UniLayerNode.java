// Stand-in for the outside package uni.model.model.uni.layer.
package uni.model.model.uni.layer;

import java.util.List;
import java.util.Map;
import uni.model.model.accuracy.Dtype;

/** Reads a node map that UniLayer.toNodeMap gave back into a layer (see UniLayer.nodeToUniLayer). */
class UniLayerNode {
    private final Map<String, Object> node;

    UniLayerNode(Map<String, Object> node) {
        this.node = node;
    }

    @SuppressWarnings("unchecked")
    private <T> T get(String key) {
        return (T) node.get(key);
    }

    private List<Shape> outShapes() {
        return get("outShapes");
    }

    private List<Dtype> outDtypes() {
        return get("outDtypes");
    }

    private List<String> history() {
        return get("history");
    }

    private Map<String, Object> attrs() {
        return get("attrs");
    }

    UniLayer toUniLayer(String op, String name) {
        switch (op) {
            case "Add":
                return new UniLayerAdd(name, outShapes(), outDtypes(), history(), attrs());
            case "Div":
                return new UniLayerDiv(name, outShapes(), outDtypes(), history(), attrs());
            case "BiasAdd":
                return new UniLayerBiasAdd(name, outShapes(), outDtypes(), history(), attrs());
            case "Cast":
                return new UniLayerCast(name, outShapes(), outDtypes(), history(), attrs());
            case "Identity":
                return new UniLayerIdentity(name, outShapes(), outDtypes(), history(), attrs());
            case "Min":
                return new UniLayerMin(name, outShapes(), outDtypes(), history(), attrs());
            case "Max":
                return new UniLayerMax(name, outShapes(), outDtypes(), history(), attrs());
            case "Mul":
                return new UniLayerMul(name, outShapes(), outDtypes(), history(), attrs());
            case "Sigmoid":
                return new UniLayerSigmoid(name, outShapes(), outDtypes(), history(), attrs());
            case "Sub":
                return new UniLayerSub(name, outShapes(), outDtypes(), history(), attrs());
            case "Neg":
                return new UniLayerNeg(name, outShapes(), outDtypes(), history(), attrs());
            case "Tanh":
                return new UniLayerTanh(name, outShapes(), outDtypes(), history(), attrs());
            case "Sin":
                return new UniLayerSin(name, outShapes(), outDtypes(), history(), attrs());
            case "Cos":
                return new UniLayerCos(name, outShapes(), outDtypes(), history(), attrs());
            case "Exp":
                return new UniLayerExp(name, outShapes(), outDtypes(), history(), attrs());
            case "Equal":
                return new UniLayerEqual(name, outShapes(), outDtypes(), history(), attrs());
            case "Abs":
                return new UniLayerAbs(name, outShapes(), outDtypes(), history(), attrs());
            case "Sqrt":
                return new UniLayerSqrt(name, outShapes(), outDtypes(), history(), attrs());
            case "Rsqrt":
                return new UniLayerRsqrt(name, outShapes(), outDtypes(), history(), attrs());
            case "PRelu":
                return new UniLayerPRelu(name, outShapes(), outDtypes(), history(), attrs());
            case "Swish":
                return new UniLayerSwish(name, outShapes(), outDtypes(), history(), attrs());
            case "HardSwish":
                return new UniLayerHardSwish(name, outShapes(), outDtypes(), history(), attrs());
            case "MatMulBias":
                return new UniLayerMatMulBias(name, outShapes(), outDtypes(), history(), attrs());
            case "ArgMax":
                return new UniLayerArgMax(name, get("axis"), outShapes(), outDtypes(), history(), attrs());
            case "BatchNorm":
                return new UniLayerBatchNorm(name, get("axis"), outShapes(), outDtypes(), history(), attrs());
            case "Concat":
                return new UniLayerConcat(name, get("axis"), outShapes(), outDtypes(), history(), attrs());
            case "ExpandDims":
                return new UniLayerExpandDims(name, get("axis"), outShapes(), outDtypes(), history(), attrs());
            case "Softmax":
                return new UniLayerSoftmax(name, get("axis"), outShapes(), outDtypes(), history(), attrs());
            case "TopKGather":
                return new UniLayerTopKGather(name, get("axis"), outShapes(), outDtypes(), history(), attrs());
            case "Stack":
                return new UniLayerStack(name, get("axis"), outShapes(), outDtypes(), history(), attrs());
            case "Unstack":
                return new UniLayerUnstack(name, get("axis"), outShapes(), outDtypes(), history(), attrs());
            case "AvgPool":
                return new UniLayerAvgPool(name, get("kh"), get("kw"), get("sh"), get("sw"), get("phBefore"),
                        get("phAfter"), get("pwBefore"), get("pwAfter"), get("dataFormat"), outShapes(), outDtypes(),
                        history(), attrs());
            case "MaxPool":
                return new UniLayerMaxPool(name, get("kh"), get("kw"), get("sh"), get("sw"), get("phBefore"),
                        get("phAfter"), get("pwBefore"), get("pwAfter"), outShapes(), outDtypes(), get("dataFormat"),
                        history(), attrs());
            case "LayerNorm":
                return new UniLayerLayerNorm(name, get("axis"), get("epsilon"), outShapes(), outDtypes(), history(),
                        attrs());
            case "GroupNorm":
                return new UniLayerGroupNorm(name, get("numGroups"), get("epsilon"), outShapes(), outDtypes(),
                        history(), attrs());
            case "Norm":
                return new UniLayerNorm(name, get("axes"), get("keepDims"), outShapes(), outDtypes(), history(),
                        attrs());
            case "Clip":
                return new UniLayerClip(name, get("minValue"), get("maxValue"), outShapes(), outDtypes(), history(),
                        attrs());
            case "Conv2D":
                return new UniLayerConv2D(name, get("kh"), get("kw"), get("sh"), get("sw"), get("phBefore"),
                        get("phAfter"), get("pwBefore"), get("pwAfter"), get("rate0"), get("rate1"), get("group"),
                        get("dataFormat"), get("weightsLayout"), outShapes(), outDtypes(), history(), attrs());
            case "Conv2DTranspose":
                return new UniLayerConv2DTranspose(name, get("kh"), get("kw"), get("sh"), get("sw"), get("phBefore"),
                        get("phAfter"), get("pwBefore"), get("pwAfter"), get("outputPHAfter"), get("outputPWAfter"),
                        get("dataFormat"), get("weightsLayout"), outShapes(), outDtypes(), history(), attrs());
            case "Decode":
                return new UniLayerDecode(name, get("scaleFactors"), get("codeSize"), get("clippingList"),
                        get("coordinateOrientation"), outShapes(), outDtypes(), history(), attrs());
            case "FusedBatchNorm":
                return new UniLayerFusedBatchNorm(name, get("movingMean"), get("movingVariance"), get("epsilon"),
                        outShapes(), outDtypes(), history(), attrs());
            case "FullyConnected":
                return new UniLayerFullyConnected(name, get("weightLayout"), outShapes(), outDtypes(), history(),
                        attrs());
            case "Matmul":
                return new UniLayerMatmul(name, get("transposeA"), get("transposeB"), outShapes(), outDtypes(),
                        history(), attrs());
            case "ReduceMean":
                return new UniLayerReduceMean(name, get("axes"), get("keepDims"), outShapes(), outDtypes(), history(),
                        attrs());
            case "ReduceSum":
                return new UniLayerReduceSum(name, get("axes"), get("keepDims"), outShapes(), outDtypes(), history(),
                        attrs());
            case "ReduceMax":
                return new UniLayerReduceMax(name, get("axes"), get("keepDims"), outShapes(), outDtypes(), history(),
                        attrs());
            case "MultiClassNonMaxSuppression":
                return new UniLayerMultiClassNonMaxSuppression(name, get("scoreThreshold"), get("iouThreshold"),
                        get("maxDetections"), outShapes(), outDtypes(), history(), attrs());
            case "MultiClassNonMaxSuppressionOBB":
                return new UniLayerMultiClassNonMaxSuppressionOBB(name, get("scoreThreshold"), get("iouThreshold"),
                        get("maxDetections"), outShapes(), outDtypes(), history(), attrs());
            case "Output":
                return new UniLayerOutput(name, get("ordinal"), history(), attrs());
            case "Pad":
                return new UniLayerPad(name, get("padList"), get("constantValues"), outShapes(), outDtypes(),
                        history(), attrs());
            case "Placeholder":
                return new UniLayerPlaceholder(name, get("ordinal"), get("placeholderDtype"), get("dataFormat"),
                        outShapes(), outDtypes(), history(), attrs());
            case "Gelu":
                return new UniLayerGelu(name, get("approximate"), outShapes(), outDtypes(), history(), attrs());
            case "Relu":
                return new UniLayerRelu(name, get("clippingValue"), outShapes(), outDtypes(), history(), attrs());
            case "Relu6":
                return new UniLayerRelu6(name, outShapes(), outDtypes(), history(), attrs());
            case "Reshape":
                return new UniLayerReshape(name, get("shape"), outShapes(), outDtypes(), history(), attrs());
            case "Broadcast":
                return new UniLayerBroadcast(name, get("shape"), outShapes(), outDtypes(), history(), attrs());
            case "Slice":
                return new UniLayerSlice(name, get("begin"), get("size"), outShapes(), outDtypes(), history(), attrs());
            case "Split":
                return new UniLayerSplit(name, get("numSplit"), get("splitDim"), outShapes(), outDtypes(), history(),
                        attrs());
            case "SplitV":
                return new UniLayerSplitV(name, get("splitSizes"), get("splitDim"), outShapes(), outDtypes(),
                        history(), attrs());
            case "Squeeze":
                return new UniLayerSqueeze(name, get("squeezeDims"), outShapes(), outDtypes(), history(), attrs());
            case "StrideSlice":
                return new UniLayerStrideSlice(name, get("begin"), get("end"), get("stride"), get("beginMask"),
                        get("endMask"), get("ellipsisMask"), get("newAxisMask"), get("shrinkAxisMask"), outShapes(),
                        outDtypes(), history(), attrs());
            case "Transpose":
                return new UniLayerTranspose(name, get("axisSelect"), outShapes(), outDtypes(), history(), attrs());
            case "Resize":
                return new UniLayerResize(name, get("height"), get("width"), get("method"), get("dataFormat"),
                        outShapes(), outDtypes(), history(), attrs());
            case "UpSampling2D":
                return new UniLayerUpSampling2D(name, get("height"), get("width"), get("method"), get("dataFormat"),
                        outShapes(), outDtypes(), history(), attrs());
            case "TopK":
                return new UniLayerTopK(name, get("k"), get("sorted"), outShapes(), outDtypes(), history(), attrs());
            case "HardSigmoid":
                return new UniLayerHardSigmoid(name, get("alpha"), get("beta"), outShapes(), outDtypes(), history(),
                        attrs());
            case "Const":
                return UniLayerConst.createFromFloatData(name, get("floatData"), get("dtype"), outShapes(), history(),
                        attrs());
            default:
                throw new IllegalArgumentException("unknown uni layer op " + op + " for layer " + name);
        }
    }
}

/*
 * Maps a layer to a string tag for its type by matching the layer's class, where the first
 * matching case wins. A constant is tagged by the layer and input slot it feeds, unless
 * single-layer mode is on, in which case it gets the plain constant tag. Layers with no explicit
 * case get a tag built from their kind.
 */
package altair.dnn.common.model.net.dspInfo

import altair.dnn.common.model.layers._

object DspLayerType {

    /**
     * Single-layer form: no consuming input is passed and single-layer mode is on, so a Const
     * always yields CONST_TYPE here.
     */
    def getLayerType(l: Layer): String = getLayerType(l, None, true)

    /**
     * nlOption is the input slot the layer feeds; it is read only for a Const when singleLayerMode
     * is false.
     */
    def getLayerType(l: Layer, nlOption: Option[LayerIn], singleLayerMode: Boolean): String = {
      l match {
        case _: Abs => "ABS_TYPE"
        case _: Add => "ADD_TYPE"
        case _: ArgMax => "ARG_MAX_TYPE"
        case _: AvgPool => "AVG_POOL_TYPE"
        case _: BiasAdd => "BIAS_ADD_TYPE"
        case _: Clip => "CLIP_TYPE"
        case _: Conv2D => "CONV_TYPE"
        case _: Conv2DTranspose => "CONV_TRANSPOSE_TYPE"
        case _: Max => "MAX_TYPE"
        case _: Min => "MIN_TYPE"
        case _: Mul => "MUL_TYPE"
        case _: Div => "DIV_TYPE"
        case _: MatMulBias => "MATMUL_BIAS_TYPE"
        case _: MatMul => "MATMUL_TYPE"
        case _: Softmax => "SOFTMAX_TYPE"
        case _: Reshape => "RESHAPE_TYPE"
        case _: Concat => "CONCAT_TYPE"
        case _: Squeeze => "SQUEEZE_TYPE"
        case _: Sigmoid => "SIGMOID_TYPE"
        case _: HardSigmoid => "HARD_SIGMOID_TYPE"
        case _: BoxDecode => "BOX_DECODE_TYPE"
        case _: Transform => "TRANSFORM_TYPE"
        case _: Slice => "SLICE_TYPE"
        case _: Sub => "SUB_TYPE"
        case _: Stack => "STACK_TYPE"
        case _: Unstack => "UNSTACK_TYPE"
        case _: MultiClassNms => "MULTICLASS_NMS_TYPE"
        case _: MultiClassNmsObb => "MULTICLASS_NMS_OBB_TYPE"
        case _: Pad => "PAD_TYPE"
        case _: MaxPool => "MAXPOOL_TYPE"
        case _: Resize => "RESIZE_TYPE"
        case _: Gelu => "GELU_TYPE"
        case _: Relu => "RELU_TYPE"
        case _: ReluX => "RELUX_TYPE"
        case _: BroadcastTo => "BROADCAST_TO_TYPE"
        case _: Swish => "SWISH_TYPE"
        case _: HardSwish => "HARD_SWISH_TYPE"
        case _: ReduceSum => "REDUCE_SUM_TYPE"
        case _: Identity => "IDENTITY_TYPE"
        case _: StrideSlice => "STRIDED_SLICE_TYPE"
        case _: BatchNorm => "BATCH_NORM_TYPE"
        case _: FusedBatchNorm => "FUSED_BATCH_NORM_TYPE"
        case _: TopKGather => "TOPK_GATHER_TYPE"
        case _: TopK => "TOPK_TYPE"
        case _: Prelu => "PRELU_TYPE"
        case _: Transpose => "TRANSPOSE_TYPE"
        case _: Tanh => "TANH_TYPE"
        case _: Sin => "SIN_TYPE"
        case _: Cos => "COS_TYPE"
        case _: Equal => "EQUAL"
        case _: Sqrt => "SQRT_TYPE"
        case _: Rsqrt => "RSQRT_TYPE"
        case _: LayerNorm => "LAYER_NORM_TYPE"
        case _: GroupNorm => "GROUP_NORM_TYPE"
        case _: Exp => "EXP_TYPE"
        // Outside single-layer mode a const must name the input it feeds; None fails the require
        // with an IllegalArgumentException rather than picking a tag.
        case const: Const => if (!singleLayerMode) {
          require(nlOption.isDefined, s"expecting const $const to go into some layer")
          val nl = nlOption.get
          // Matches on the consuming layer, with guards comparing nl against its named inputs. The
          // grouped Conv2D case precedes the generic filter case, so a const feeding the filters
          // of a Conv2D with groups 2 yields CONST_FILTER_CONV_GROUP_TYPE, while groups 1 falls
          // through to CONST_FILTER_CONV_TYPE.
          nl.layer match { // TODO refactor it
            case _: Identity => "CONST_IDENTITY_TYPE"
            case i: Conv2dLike if i.bias == nl => "CONST_BIAS_TYPE"
            case i: Conv2D if i.filters == nl && i.groups > 1 => "CONST_FILTER_CONV_GROUP_TYPE"
            case i: Conv2dLike if i.filters == nl => "CONST_FILTER_CONV_TYPE"
            case i: MatMulBias if i.bias == nl => "CONST_BIAS_MATMUL_TYPE"
            case i: MatMulBias if i.input1 == nl => "CONST_FILTER_MATMUL_TYPE"
            // Only the second input slot counts as anchors; a const in another BoxDecode slot ends
            // at CONST_TYPE.
            case i: BoxDecode if i.inputs(1) == nl => "CONST_ANCHORS_BOX_DECODE_TYPE"

            // ln-gr
            case i: LayerNorm if i.beta == nl => "CONST_LAYER_NORM_BETA_TYPE"
            case i: LayerNorm if i.gamma == nl => "CONST_LAYER_NORM_GAMMA_TYPE"
            case i: GroupNorm if i.beta == nl => "CONST_GROUP_NORM_BETA_TYPE"
            case i: GroupNorm if i.gamma == nl => "CONST_GROUP_NORM_GAMMA_TYPE"

            // Elementwise consumers get one tag per operator, whichever input slot the const
            // fills.
            case _: Add => "CONST_ADD_TYPE"
            case _: Sub => "CONST_SUB_TYPE"
            case _: Max => "CONST_MAX_TYPE"
            case _: Min => "CONST_MIN_TYPE"
            case _: Mul => "CONST_MUL_TYPE"
            case _: Div => "CONST_DIV_TYPE"

            case _: BatchNorm => "CONST_BATCH_NORM_TYPE"
            case _ => "CONST_TYPE"
          }
        }
        else {
          "CONST_TYPE"
        }
        // Outputs split on isOutputSync into sync and ordinary output tags.
        case output: Output => if (output.isOutputSync()) {
          "OUTPUT_SYNC_TYPE"
        }
        else {
          "OUTPUT_TYPE"
        }
        case _: DevNull => "DEV_NULL"
        case _: Placeholder => "PLACEHOLDER_TYPE"

        // Fallback for any other Layer: the kind string uppercased with _TYPE appended, so kind
        // abc gives ABC_TYPE.
        case layer: Layer => layer.kind.toUpperCase + "_TYPE"
      }
    }
}

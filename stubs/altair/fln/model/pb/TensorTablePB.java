// Stand-in for the outside FLN protobuf (plain Java, no protoc): the tensor layout tag.
package altair.fln.model.pb;

public final class TensorTablePB {
    private TensorTablePB() {}

    public enum TensorLayout {
        HwcTensorLayout,
        ChwTensorLayout,
        NoTensorLayout
    }

    // The layout values also at the outer level, for callers that import only TensorTablePB._
    public static final TensorLayout HwcTensorLayout = TensorLayout.HwcTensorLayout;
    public static final TensorLayout ChwTensorLayout = TensorLayout.ChwTensorLayout;
    public static final TensorLayout NoTensorLayout = TensorLayout.NoTensorLayout;
}

// Stand-in for the outside FLN protobuf (plain Java, no protoc): the tensor layout tag.
package altair.fln.model.pb;

public final class TensorTablePB {
    private TensorTablePB() {}

    public enum TensorLayout {
        HwcTensorLayout,
        ChwTensorLayout,
        NoTensorLayout
    }
}

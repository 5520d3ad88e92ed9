// Stand-in for the outside FLN-layer protobuf (plain Java, no protoc): the resize method.
package altair.flnLayer.model.pb.graph;

public final class DnnResizePb {
    private DnnResizePb() {}

    public enum DnnResizeMethod {
        BILINEAR,
        NEAREST
    }
}

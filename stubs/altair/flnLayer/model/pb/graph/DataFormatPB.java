// Stand-in for the outside FLN-layer protobuf (plain Java, no protoc): the data format of a layer.
package altair.flnLayer.model.pb.graph;

public final class DataFormatPB {
    private DataFormatPB() {}

    public enum DataFormat {
        Hwc,
        Chw
    }
}

// Stand-in for the outside memcalc API: the advisor's answer for one output (memory and serialization).
package altair.dnn.convert.memcalc.api;

public class JOutTensorInfo {
    private final JMemAssignment memAssignment;
    private final JSerializationInfo serializationInfo;

    public JOutTensorInfo(JMemAssignment memAssignment, JSerializationInfo serializationInfo) {
        this.memAssignment = memAssignment;
        this.serializationInfo = serializationInfo;
    }

    public JMemAssignment getMemAssignment() { return memAssignment; }

    public JSerializationInfo getSerializationInfo() { return serializationInfo; }
}

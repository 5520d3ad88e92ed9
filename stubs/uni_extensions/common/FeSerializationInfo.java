// Stand-in for the outside package `uni_extensions.common`: how a tensor is laid out in memory, one AxisInfo per axis
// (its serialization order and its padding before and after) and the SIMD axis, null when there is none.
package uni_extensions.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FeSerializationInfo implements Serializable {
    public static final FeSerializationInfo empty = new FeSerializationInfo(new ArrayList<>(), null);

    public final List<AxisInfo> axisInfo;
    public final Integer simdAxis;

    public FeSerializationInfo(List<AxisInfo> axisInfo, Integer simdAxis) {
        this.axisInfo = new ArrayList<>(axisInfo);
        this.simdAxis = simdAxis;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FeSerializationInfo)) return false;
        FeSerializationInfo s = (FeSerializationInfo) o;
        return axisInfo.equals(s.axisInfo) && Objects.equals(simdAxis, s.simdAxis);
    }

    @Override
    public int hashCode() { return Objects.hash(axisInfo, simdAxis); }

    @Override
    public String toString() { return "FeSerializationInfo(" + axisInfo + ", simdAxis=" + simdAxis + ")"; }

    public static class AxisInfo implements Serializable {
        public final int order;
        public final int prePad;
        public final int postPad;

        public AxisInfo(int order, int prePad, int postPad) {
            this.order = order;
            this.prePad = prePad;
            this.postPad = postPad;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof AxisInfo)) return false;
            AxisInfo a = (AxisInfo) o;
            return order == a.order && prePad == a.prePad && postPad == a.postPad;
        }

        @Override
        public int hashCode() { return Objects.hash(order, prePad, postPad); }

        @Override
        public String toString() { return "[" + order + " " + prePad + "/" + postPad + "]"; }
    }
}

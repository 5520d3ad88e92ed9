// Stand-in for the outside DSP advisor, which is a device-specific calculator. Plain rules instead:
// - every fln input is expected in the serialization it is described with, or, when that one has no
//   axis infos, in the dense one (each axis in its own order, no pads, no SIMD axis);
// - every output listed for a layer gets, in layer order, bytes = ceil(elements * nbits / 8), as its
//   static size for a constant layer (type CONST...) and as its dynamic size for any other layer; it
//   keeps the serialization rule above;
// - a layer with scratch gets one more out info after its outputs, dynamic size only: the bytes of
//   its first input;
// - the description cannot be served (invalid result) when the fln has no layers, a tensor has a
//   negative dimension or no bits, or an edge names a layer of this fln that it does not hold.
package dsp;

import altair.dnn.convert.memcalc.api.*;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public class DspAdvisorHandler {

    public static JInOutTensorInfos calcInOutTensorInfos(JFlnDesc desc) {
        String problem = problemOf(desc);
        if (problem != null) {
            return JInOutTensorInfos.invalid("fln " + desc.getFlnId() + ": " + problem);
        }
        List<JInTensorInfo> ins = new ArrayList<>();
        for (JTensorDesc in : desc.getInputs()) {
            List<JSerializationInfo> expected = new ArrayList<>();
            expected.add(servedSerialization(in));
            ins.add(new JInTensorInfo(expected));
        }
        List<JOutTensorInfo> outs = new ArrayList<>();
        for (JLayerDesc layer : desc.getLayers()) {
            boolean constant = layer.getLayerType().startsWith("CONST");
            for (JTensorInfo out : layer.getOutputs()) {
                int bytes = bytes(out.getShape(), out.getQinfo().getNbits());
                JMemAssignment mem = constant ? new JMemAssignment(bytes, 0) : new JMemAssignment(0, bytes);
                outs.add(new JOutTensorInfo(mem, servedSerialization(out)));
            }
            if (layer.hasScratch()) {
                outs.add(new JOutTensorInfo(new JMemAssignment(0, scratchBytes(layer)), dense(1)));
            }
        }
        return JInOutTensorInfos.valid(ins, outs);
    }

    private static String problemOf(JFlnDesc desc) {
        if (desc.getLayers().isEmpty()) {
            return "no layers";
        }
        Set<String> layerIds = new HashSet<>();
        List<JTensorInfo> tensors = new ArrayList<>(desc.getInputs());
        for (JLayerDesc layer : desc.getLayers()) {
            layerIds.add(layer.getId());
            tensors.addAll(layer.getInputs());
            tensors.addAll(layer.getOutputs());
        }
        for (JTensorInfo t : tensors) {
            if (t.getQinfo().getNbits() <= 0) {
                return "tensor of shape " + t.getShape() + " has " + t.getQinfo().getNbits() + " bits";
            }
            for (Integer d : t.getShape()) {
                if (d < 0) {
                    return "tensor of shape " + t.getShape() + " has a negative dimension";
                }
            }
        }
        for (JFlnEdge e : desc.getEdges()) {
            if (e.getSrcFlnId().equals(desc.getFlnId()) && !layerIds.contains(e.getSrcLayerId())) {
                return "edge from layer " + e.getSrcLayerId() + " which is not in the fln";
            }
            if (e.getDstFlnId().equals(desc.getFlnId()) && !layerIds.contains(e.getDstLayerId())) {
                return "edge to layer " + e.getDstLayerId() + " which is not in the fln";
            }
        }
        return null;
    }

    private static JSerializationInfo servedSerialization(JTensorInfo t) {
        JSerializationInfo si = t.getSerializationInfo();
        return si.getAxisInfos().isEmpty() ? dense(t.getShape().size()) : si;
    }

    private static JSerializationInfo dense(int rank) {
        List<JAxisInfo> axes = new ArrayList<>();
        for (int i = 0; i < rank; i++) {
            axes.add(new JAxisInfo(i, 0, 0));
        }
        return new JSerializationInfo(Optional.empty(), axes);
    }

    private static int bytes(List<Integer> shape, int nbits) {
        long elements = 1;
        for (Integer d : shape) {
            elements *= d;
        }
        return (int) ((elements * nbits + 7) / 8);
    }

    private static int scratchBytes(JLayerDesc layer) {
        if (layer.getInputs().isEmpty()) {
            return 0;
        }
        JTensorDesc in = layer.getInputs().get(0);
        return bytes(in.getShape(), in.getQinfo().getNbits());
    }
}

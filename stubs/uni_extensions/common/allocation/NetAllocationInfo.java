// Stand-in for the outside package `uni_extensions.common.allocation`: the memory allocated for a network;
// -1 in an address or size means "not placed yet".
package uni_extensions.common.allocation;

import java.io.Serializable;

public class NetAllocationInfo implements Serializable {
    public final int memory;
    public final int lowerFlnBound;
    public final int lowerCutBound;
    public final int runtimeStartAddress;
    public final int coefficientsStartAddress;
    public final int coefficientsSize;

    public NetAllocationInfo(int requiredDynamicMemory, int lowerFlnBound, int lowerCutBound,
                             int runtimeStartAddress, int coefficientsStartAddress, int coefficientsSize) {
        this.memory = requiredDynamicMemory;
        this.lowerFlnBound = lowerFlnBound;
        this.lowerCutBound = lowerCutBound;
        this.runtimeStartAddress = runtimeStartAddress;
        this.coefficientsStartAddress = coefficientsStartAddress;
        this.coefficientsSize = coefficientsSize;
    }

}

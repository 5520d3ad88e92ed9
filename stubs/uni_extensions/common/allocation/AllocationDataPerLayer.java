// Stand-in for the outside package `uni_extensions.common.allocation`: where one layer's output lives in dynamic
// memory (address and size in bytes); `encode` writes it as layer attributes.
package uni_extensions.common.allocation;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AllocationDataPerLayer implements Serializable {
    public static final String ADDRESS_KEY = "allocation.address";
    public static final String SIZE_KEY = "allocation.size";

    public final int address;
    public final int size;

    public AllocationDataPerLayer(int address, int size) {
        this.address = address;
        this.size = size;
    }

    public static Map<String, Object> encode(AllocationDataPerLayer data) {
        Map<String, Object> attrs = new HashMap<>();
        attrs.put(ADDRESS_KEY, data.address);
        attrs.put(SIZE_KEY, data.size);
        return attrs;
    }
}

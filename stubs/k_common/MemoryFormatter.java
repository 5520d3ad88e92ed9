// Stand-in for the outside package k_common: formats a byte count for reading.
package k_common;

import java.util.Locale;

public final class MemoryFormatter {
    private MemoryFormatter() {
    }

    /** E.g. 512 gives "512 B" and 1536 gives "1.50 KB". */
    public static String get(MemoryUnits units, int bytes) {
        String[] names = {"KB", "MB", "GB"};
        if (Math.abs(bytes) < 1024) {
            return bytes + " B";
        }
        double value = bytes;
        int i = -1;
        while (Math.abs(value) >= 1024 && i < names.length - 1) {
            value /= 1024;
            i++;
        }
        return String.format(Locale.ROOT, "%.2f %s", value, names[i]);
    }

    public static String get(int bytes) {
        return get(MemoryUnits.Human, bytes);
    }
}

// Stand-in for the outside package k_common: how MemoryFormatter writes a size.
package k_common;

public enum MemoryUnits {
    /** Bytes below 1 KiB, otherwise KB, MB or GB (powers of 1024) with two decimals. */
    Human
}

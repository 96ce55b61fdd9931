/*
 * Reinterprets an int's 32 bits as unsigned, so -1 gives 4294967295.
 */
package com.galsaza.utils.numeric;

public class UnsignedUtil {
    public static long toUnsignedLong(int x) {
        return (long) x & 4294967295L;
    }
}

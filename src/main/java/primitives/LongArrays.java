/*
 * Static helpers for longs: three-way comparison, a hash that folds the high half into the low
 * half, and the maximum of a non-empty array.
 */
package primitives;

import com.google.common.base.Preconditions;

/**
 * Helper methods for longs.
 */
public final class LongArrays {
    public static int compareLongs(long a, long b) {
        return a < b ? -1 : a > b ? 1 : 0;
    }

    public static int hashLong(long value) {
        // The shift binds tighter than XOR, so the high 32 bits are folded onto the low ones;
        // 1L<<32 hashes to 1.
        return (int) (value ^ value >>> 32);
    }

    public static long maxOf(long... array) {
        int length = array.length;
        // An empty array throws IllegalArgumentException; {3, 9, 4} returns 9.
        Preconditions.checkArgument(length > 0);
        long max = array[0];

        for (int index = 1; index < array.length; index++) {
            long entry = array[index];
            if (entry > max) {
                max = entry;
            }
        }

        return max;
    }
}

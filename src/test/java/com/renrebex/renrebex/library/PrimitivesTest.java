/*
 * Plain JUnit checks of the static IntArrays and LongArrays helpers, run without Robolectric. They
 * cover range-checked narrowing, comparison at the extremes, hashing, list-to-array conversion and
 * an empty varargs call.
 */
package com.renrebex.renrebex.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.util.Arrays;

import primitives.IntArrays;
import primitives.LongArrays;

/** The int and long helpers, with their range and empty-input errors. */
public class PrimitivesTest {

    @Test
    public void intHelpers() {
        assertEquals(Integer.MAX_VALUE, IntArrays.checkedCast(Integer.MAX_VALUE));
        // 2147483648 is Integer.MAX_VALUE + 1, the smallest long that does not fit, and the
        // message quotes it.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> IntArrays.checkedCast(2147483648L));
        assertEquals("Out of range: 2147483648", e.getMessage());
        // With subtraction, MIN_VALUE - 1 would overflow to a positive result; expecting -1 shows
        // the compare handles the extremes.
        assertEquals(-1, IntArrays.compareInts(Integer.MIN_VALUE, 1));
        assertEquals(1, IntArrays.compareInts(1, Integer.MIN_VALUE));
        assertEquals(0, IntArrays.compareInts(7, 7));
        assertEquals(-5, IntArrays.hashInt(-5));
        // Each Number is narrowed as by intValue: 4294967301 is 2^32 + 5 and keeps its low 32
        // bits, giving 5, and 2.9 truncates to 2.
        assertArrayEquals(new int[] {1, 5, 2}, IntArrays.toIntArray(Arrays.asList(1, 4294967301L, 2.9)));
        // A null element cannot be unboxed, so conversion throws instead of skipping it.
        assertThrows(NullPointerException.class, () -> IntArrays.toIntArray(Arrays.asList(1, null)));
    }

    @Test
    public void longHelpers() {
        assertEquals(-1, LongArrays.compareLongs(Long.MIN_VALUE, 1));
        assertEquals(1, LongArrays.compareLongs(1, Long.MIN_VALUE));
        assertEquals(0, LongArrays.compareLongs(3, 3));
        // The hash folds the high half onto the low half: 2^32 XOR (2^32 >>> 32) has low 32 bits
        // 1, the same as Long.hashCode, which the next line checks for -3.
        assertEquals(1, LongArrays.hashLong(1L << 32));
        assertEquals(Long.valueOf(-3).hashCode(), LongArrays.hashLong(-3));
        assertEquals(9, LongArrays.maxOf(4, 9, -2));
        // With no arguments there is no maximum, so the call throws rather than returning a
        // default.
        assertThrows(IllegalArgumentException.class, () -> LongArrays.maxOf());
    }
}

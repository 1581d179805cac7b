/*
 * Static helpers for ints: a range-checked narrowing from long, three-way comparison, hashing,
 * linear searches over a half-open range, and conversion of a Number collection to a new int
 * array. IntArrayView is a fixed-size List<Integer> over a slice of a shared int array. Its
 * searches reuse indexOfInRange and lastIndexOfInRange and turn the absolute index they return
 * back into a list index by subtracting start. toIntArray recognizes such a view and copies just
 * its slice instead of boxing through toArray.
 */
package primitives;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.RandomAccess;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

import com.google.common.base.Preconditions;

/**
 * Helper methods for ints.
 */
public final class IntArrays {

    /**
     * Casting and comparing back detects overflow: 2147483648L casts to -2147483648, the two
     * values differ, and checkArgument throws IllegalArgumentException. In-range values come back
     * unchanged.
     */
    public static int checkedCast(long value) {
        int result = (int) value;
        Preconditions.checkArgument(result == value, "Out of range: %s", value);
        return result;
    }

    public static int compareInts(int a, int b) {
        // Returns only -1, 0 or 1, never a difference, so it cannot overflow on extreme inputs.
        return a < b ? -1 : a > b ? 1 : 0;
    }

    public static int hashInt(int value) {
        // Matches Integer.hashCode, which keeps view hash codes consistent with any other List of
        // the same Integers.
        return value;
    }

    /**
     * The range is half-open [start, end); the result is an absolute index into the array, or -1 if
     * not found.
     */
    private static int indexOfInRange(int[] array, int target, int start, int end) {
        for (int index = start; index < end; index++) {
            if (array[index] == target) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Scans the same half-open [start, end) range backwards, so the last match wins.
     */
    private static int lastIndexOfInRange(int[] array, int target, int start, int end) {
        for (int index = end - 1; index >= start; index--) {
            if (array[index] == target) {
                return index;
            }
        }
        return -1;
    }

    public static int[] toIntArray(Collection<? extends Number> collection) {
        if (collection instanceof IntArrayView) {
            return ((IntArrayView) collection).copyArray();
        }
        Object[] objectArray = collection.toArray();
        int length = objectArray.length;
        int[] result = new int[length];
        for (int index = 0; index < length; index++) {
            // A null element throws NullPointerException. Other elements are narrowed by intValue,
            // so a Long of 4294967297 becomes 1 and a Double of 2.7 becomes 2.
            Object element = Preconditions.checkNotNull(objectArray[index]);
            result[index] = ((Number) element).intValue();
        }
        return result;
    }

    private static class IntArrayView extends AbstractList<Integer> implements RandomAccess, Serializable {
        /**
         * Shared, not copied: writes through set change this array and are seen by every view over
         * it.
         */
        final int[] array;
        final int start;
        final int end;

        IntArrayView(int[] array, int start, int end) {
            this.array = array;
            this.start = start;
            this.end = end;
        }

        @Override
        public Integer get(int index) {
            Preconditions.checkElementIndex(index, size());
            return Integer.valueOf(array[start + index]);
        }

        @Override
        public Integer set(int index, Integer element) {
            Preconditions.checkElementIndex(index, size());
            int entry = array[start + index];
            // The old value is read before the write so that it can be returned; a null element
            // throws before the array changes.
            array[start + index] = Preconditions.checkNotNull(element).intValue();
            return Integer.valueOf(entry);
        }

        @Override
        public boolean contains(Object target) {
            return target instanceof Integer && indexOfInRange(array, ((Integer) target).intValue(), start, end) != -1;
        }

        int[] copyArray() {
            return Arrays.copyOfRange(array, start, end);
        }

        @Override
        public boolean equals(@NullableDecl Object object) {
            if (object == this) {
                return true;
            } else if (object instanceof IntArrayView) {
                IntArrayView that = (IntArrayView) object;
                int size = this.size();
                if (that.size() != size) return false;

                for (int index = 0; index < size; index++) {
                    if (this.array[this.start + index] != that.array[that.start + index]) {
                        return false;
                    }
                }

                return true;
            } else {
                return super.equals(object);
            }
        }

        @Override
        public int hashCode() {
            int hash = 1;
            for (int i = start; i < end; i++) {
                // Same formula as List.hashCode, so equal lists hash alike: elements 1, 2 give
                // 31*(31*1+1)+2 = 994.
                hash = 31 * hash + hashInt(array[i]);
            }
            return hash;
        }

        @Override
        public int indexOf(Object target) {
            if (target instanceof Integer) {
                int i = indexOfInRange(array, ((Integer) target).intValue(), start, end);
                if (i >= 0) {
                    // Converts back to a list index: over array {5,6,7,6} with start 2 and end 4,
                    // the value 6 is found at 3 and reported as 1.
                    return i - start;
                }
            }
            return -1;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public int lastIndexOf(Object target) {
            if (target instanceof Integer) {
                int i = lastIndexOfInRange(array, ((Integer) target).intValue(), start, end);
                if (i >= 0) {
                    return i - start;
                }
            }
            return -1;
        }

        @Override
        public int size() {
            return end - start;
        }

        @Override
        public List<Integer> subList(int fromIndex, int toIndex) {
            Preconditions.checkPositionIndexes(fromIndex, toIndex, size());
            // List indexes are shifted by start into array positions. An empty range returns
            // Collections.emptyList(), so no view made here is empty.
            return fromIndex == toIndex ? Collections.emptyList() : new IntArrays.IntArrayView(array, fromIndex + start, toIndex + start);
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder(size() * 5);
            builder.append('[').append(array[start]);

            for (int index = start + 1; index < end; index++) {
                builder.append(", ").append(array[index]);
            }

            return builder.append(']').toString();
        }
    }
}

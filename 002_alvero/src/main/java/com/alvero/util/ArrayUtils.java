/*
 * Static helpers for arrays: a stable merge sort of int arrays driven by an IntComparator, binary
 * and linear searches, null filtering, prefix and zero checks, and factories that hand out shared
 * empty constants for size zero. Range and length problems go through Assertions.fail, which
 * throws IllegalStateException, while null array arguments throw IllegalArgumentException.
 */
package com.alvero.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Objects;

public final class ArrayUtils {

  /**
   * The EMPTY_ constants are shared and returned for zero-length requests, so callers can receive
   * the same instance repeatedly.
   */
  public static final int[] EMPTY_INT_ARRAY = {};

  public static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];

  public static final String[] EMPTY_STRING_ARRAY = {};

  public static final char[] EMPTY_CHAR_ARRAY = {};

  public static final long[] EMPTY_LONG_ARRAY = {};

  /**
   * Ranges shorter than this are insertion-sorted in place instead of being split further.
   */
  private static final int INSERTION_SORT_THRESHOLD = 7;

  public static void sort(int[] arr, IntComparator c) {
    sort(arr, 0, arr.length, c);
  }

  /**
   * Sorts arr[fromIndex, toIndex) in place; the whole array is cloned as scratch space even when
   * only a subrange is sorted.
   */
  public static void sort(int[] arr, int fromIndex, int toIndex, IntComparator c) {
    if (fromIndex < 0) {
      Assertions.fail();
    }
    if (fromIndex > toIndex) {
      Assertions.fail();
    }
    if (toIndex > arr.length) {
      Assertions.fail();
    }
    mergeSort(arr.clone(), arr, fromIndex, toIndex, 0, c);
  }

  /**
   * The recursion swaps src and dest at each level: the halves are sorted into src, then merged
   * into dest. This works only because both arrays hold the same elements on the range before the
   * call, which the clone in sort provides. Example: a range of 10 splits at mid 5 into two ranges
   * of 5, each insertion-sorted, then merged.
   */
  private static void mergeSort(int[] src, int[] dest, int low, int high, int off, IntComparator c) {
    int length = high - low;

    // Insertion sort on smallest arrays
    if (length < INSERTION_SORT_THRESHOLD) {
      for (int i = low; i < high; i++) {
        for (int j = i; j > low && c.compare(dest[j - 1], dest[j]) > 0; j--) {
          swap(dest, j, j - 1);
        }
      }
      return;
    }

    int destLow = low;
    int destHigh = high;
    low += off;
    high += off;
    int mid = (low + high) >>> 1;
    mergeSort(dest, src, low, mid, -off, c);
    mergeSort(dest, src, mid, high, -off, c);

    // If list is already sorted, just copy from src to dest.
    if (c.compare(src[mid - 1], src[mid]) <= 0) {
      System.arraycopy(src, low, dest, destLow, length);
      return;
    }

    // Merge sorted halves (now in src) into dest
    for (int i = destLow, p = low, q = mid; i < destHigh; i++) {
      // Taking from the left half on ties (compare <= 0) keeps equal elements in input order,
      // which makes the sort stable; once q reaches high, only left-half elements remain.
      if (q >= high || p < mid && c.compare(src[p], src[q]) <= 0) {
        dest[i] = src[p++];
      } else {
        dest[i] = src[q++];
      }
    }
  }

  private static void swap(int[] x, int a, int b) {
    int t = x[a];
    x[a] = x[b];
    x[b] = t;
  }

  public static char[] newCharArray(int size) {
    if (size < 0) {
      Assertions.fail();
    }
    // Negative sizes fail; zero returns the shared empty constant instead of allocating.
    return size == 0 ? EMPTY_CHAR_ARRAY : new char[size];
  }

  public static int[] newIntArray(int size) {
    if (size < 0) {
      Assertions.fail();
    }
    return size == 0 ? EMPTY_INT_ARRAY : new int[size];
  }

  public static long[] newLongArray(int size) {
    if (size < 0) {
      Assertions.fail();
    }
    return size == 0 ? EMPTY_LONG_ARRAY : new long[size];
  }

  /**
   * Searches the ascending-sorted range [fromIndex, toIndex). A miss returns -(insertion point +
   * 1), so the result is negative exactly when the key is absent. Example: {1, 3, 5} with key 4
   * moves low to 2 and returns -3. With duplicates, any matching index may come back.
   */
  public static int binarySearch(long[] arr, int fromIndex, int toIndex, long key) {
    int low = fromIndex;
    int high = toIndex - 1;

    while (low <= high) {
      int mid = (low + high) >>> 1;
      long midVal = arr[mid];

      if (midVal < key) low = mid + 1;
      else if (midVal > key) high = mid - 1;
      else return mid; // key found
    }
    return -(low + 1);
  }

  public static int binarySearch(int[] arr, int fromIndex, int toIndex, int key) {
    int low = fromIndex;
    int high = toIndex - 1;

    while (low <= high) {
      int mid = (low + high) >>> 1;
      int midVal = arr[mid];

      if (midVal < key) low = mid + 1;
      else if (midVal > key) high = mid - 1;
      else return mid; // key found
    }
    return -(low + 1);
  }

  /**
   * Compares the first prefixLength bytes; both arrays must be at least that long, otherwise
   * Assertions.fail throws. A prefixLength of 0 returns true.
   */
  public static boolean startsWith(byte[] array, byte[] prefix, int prefixLength) {
    if (array == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (prefix == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (array.length < prefixLength) {
      Assertions.fail();
    }
    if (prefix.length < prefixLength) {
      Assertions.fail();
    }
    for (int i = 0; i < prefixLength; i++) {
      if (array[i] != prefix[i]) {
        return false;
      }
    }
    return true;
  }

  /**
   * Returns the input array itself when it holds no nulls, otherwise a new, shorter array of the
   * same runtime component type with order kept. Example: a String[] {"a", null, "b"} yields a
   * String[2] {"a", "b"}.
   */
  @SafeVarargs
  public static <T> T[] removeNulls(T... array) {
    if (array == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    int nullCount = 0;
    for (Object a : array) {
      if (a == null) {
        nullCount++;
      }
    }
    if (nullCount == 0) {
      if (array != null) return array;
    } else {
      T[] result = newArray(array, array.length - nullCount);
      int index = 0;
      for (T a : array) {
        if (a != null) {
          result[index++] = a;
        }
      }
      if (result != null) return result;
    }
    throw new IllegalStateException("Method must not return null");
  }

  /**
   * Creates the array from the argument's runtime type, not its static type, so a String[]
   * argument yields a String[]; every element of the result starts as null.
   */
  public static <T> T[] newArray(T[] array, int length) {
    if (array == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    Class<?> type = array.getClass();
    T[] res =
        type == Object[].class
            ? (T[]) new Object[length]
            : (T[]) Array.newInstance(type.getComponentType(), length);
    if (res == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return res;
  }

  public static int indexOf(int[] array, int value) {
    if (array == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    for (int i = 0; i < array.length; i++) {
      if (array[i] == value) {
        return i;
      }
    }
    return -1;
  }

  public static int indexOf(byte[] array, byte value) {
    if (array == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    for (int i = 0; i < array.length; i++) {
      if (array[i] == value) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Uses Objects.equals, so a null value matches the first null element.
   */
  public static <T> int indexOf(T[] array, T value) {
    if (array == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    for (int i = 0; i < array.length; i++) {
      if (Objects.equals(array[i], value)) {
        return i;
      }
    }
    return -1;
  }

  public static <T> boolean contains(T[] array, T value) {
    if (array == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    return indexOf(array, value) != -1;
  }

  /**
   * Wraps the array as a content-compared map or set key; the array is held by reference and its
   * hash is cached, so it must not change while the key is in use.
   */
  public static Object keyOf(long[] array) {
    return new LongArrayKey(array);
  }

  public static boolean anyNonZero(byte[] array, int start, int end) {
    if (array == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    for (int i = start; i < end; i++) {
      if (array[i] != 0) {
        return true;
      }
    }
    return false;
  }

  /**
   * Both ends are inclusive: range(2, 4) gives {2, 3, 4}; start > end gives the shared empty
   * array.
   */
  public static int[] range(int start, int end) {
    if (start > end) {
      return EMPTY_INT_ARRAY;
    }
    int[] res = new int[end - start + 1];
    for (int i = start; i <= end; i++) {
      res[i - start] = i;
    }
    return res;
  }

  public static String[] toStringArray(Collection<String> strings) {
    if (strings == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    String[] res = strings.toArray(new String[0]);
    if (res == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return res;
  }
}

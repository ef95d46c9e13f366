package com.alvero.files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/**
 * The agent implements the Impl methods natively; here they record what the accessors hand them
 * and answer a raw value, so the accessors' encoding and decoding can be checked.
 */
public class AccessorTest {
  /**
   * Shared by the anonymous accessors below, so one assertion can check every call they received,
   * in order.
   */
  static final List<String> seen = new ArrayList<>();

  /**
   * Only the declared types and static-ness of these members matter; the Impl overrides never read
   * or write them.
   */
  static class Sample {
    int count;
    static double ratio;

    static long scale(int a, String b, double c) {
      return 0;
    }
  }

  @Test
  public void fieldAccessorEncodesPrimitivesAndChecksTypes() throws Exception {
    FieldAccessor count = new FieldAccessor(Sample.class, "count") {
      protected Object getFieldObjectValueImpl(Class<?> clazz, Object object, long fieldId) { return null; }
      protected void setFieldObjectValueImpl(Class<?> clazz, Object object, long fieldId, Object value) {}
      // Bits above 32 are set on purpose: the int field keeps only the low 32 bits, so
      // 0x1_0000_0007 reads back as 7.
      protected long getFieldPrimValueImpl(Class<?> clazz, Object object, long fieldId, int sigChar) { return 0x1_0000_0007L; }
      protected void setFieldPrimValueImpl(Class<?> clazz, Object object, long fieldId, int sigChar, long value) {
        // The expected log shows clazz as null for this instance field.
        seen.add("set " + clazz + " " + (char) sigChar + " " + value);
      }
      protected long getFieldId(Class<?> clazz, String name, String signature, boolean isStatic) {
        seen.add(name + " " + signature + " " + isStatic);
        return 1;
      }
    };
    Sample sample = new Sample();
    // A short widens into the int field, so the raw value handed over is 5.
    count.set(sample, (short) 5);
    assertEquals(7, count.get(sample));
    try {
      // A long does not narrow into an int field, and the rejected set never reaches the Impl
      // method.
      count.set(sample, 5L);
      fail();
    } catch (IllegalArgumentException e) {
      assertEquals("Cannot set class java.lang.Long value to int field", e.getMessage());
    }
    try {
      // An instance field needs a target object; null is rejected.
      count.get(null);
      fail();
    } catch (IllegalArgumentException expected) {
    }
    assertEquals("[count I false, set null I 5]", seen.toString());
  }

  @Test
  public void methodAccessorBuildsTheDescriptorAndPrimitiveArguments() throws Exception {
    // One-element array so the anonymous class can hand back the primitive array it received.
    final long[][] primArgs = new long[1][];
    MethodAccessor scale = new MethodAccessor(Sample.class, "scale", int.class, String.class, double.class) {
      protected Object callObjectMethodImpl(Class<?> clazz, Object object, long methodId, long primBits, Object[] args, long[] p) { return null; }
      protected long callPrimOrVoidMethodImpl(Class<?> clazz, Object object, long methodId, long primBits, int returnTypeSigChar, Object[] args, long[] p) {
        primArgs[0] = p;
        // Returning primBits makes the parameter bitmask the invoke result.
        return primBits;
      }
      protected long getMethodIdImpl(Class<?> clazz, String name, String signature, boolean isStatic) {
        assertEquals("(ILjava/lang/String;D)J " + true, signature + " " + isStatic);
        return 2;
      }
    };
    // One bit per primitive parameter by position: bit 0 for the int, bit 2 for the double, none
    // for the String, giving 0b101.
    assertEquals(0b101L, scale.invoke(null, 3, "x", 1.5));
    // One slot per parameter: the String's slot stays 0, and the double travels as its raw bits.
    assertArrayEquals(new long[] {3, 0, Double.doubleToLongBits(1.5)}, primArgs[0]);
    try {
      // The argument count is checked against the descriptor before any call.
      scale.invoke(null, 3, "x");
      fail();
    } catch (IllegalArgumentException e) {
      assertEquals("Parameter count mismatch: passed 2 but expected 3", e.getMessage());
    }
    // A descriptor given as it is: the array parameter ends at its element type, so the long after
    // it is the second parameter, and the only primitive one.
    MethodAccessor fill = new MethodAccessor(Sample.class, "fill", "([IJ)J", true) {
      protected Object callObjectMethodImpl(Class<?> clazz, Object object, long methodId, long primBits, Object[] args, long[] p) { return null; }
      protected long callPrimOrVoidMethodImpl(Class<?> clazz, Object object, long methodId, long primBits, int returnTypeSigChar, Object[] args, long[] p) {
        return primBits;
      }
      protected long getMethodIdImpl(Class<?> clazz, String name, String signature, boolean isStatic) {
        return 3;
      }
    };
    // Only the long, the second parameter, is primitive, so just bit 1 is set.
    assertEquals(0b10L, fill.invoke(null, new int[0], 5L));
    // A void return boxes to null.
    assertNull(MethodAccessor.boxPrimitiveValue(0, 'V'));
    // One '[' per array dimension, then the element descriptor.
    assertEquals("[[Ljava/lang/String;", MethodAccessor.getSignature(String[][].class));
  }
}

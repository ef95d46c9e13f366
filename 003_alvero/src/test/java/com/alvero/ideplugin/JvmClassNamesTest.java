package com.alvero.ideplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class JvmClassNamesTest {
  @Test
  public void candidateNamesForNonJavaSources() {
    // A .java source, or no source name, gives only the class name itself.
    assertArrayEquals(new String[] {"a.B"}, JvmClassNames.candidateClassNames("a.B", "B.java"));
    assertArrayEquals(new String[] {"a.B"}, JvmClassNames.candidateClassNames("a.B", null));
    // A Kotlin file class, and a Scala trait's $class.
    assertArrayEquals(new String[] {"a.MainKt", "a.Main"}, JvmClassNames.candidateClassNames("a.MainKt", "Main.kt"));
    // The expected order: the name without $class, the name as given, then one named after the
    // source file.
    assertArrayEquals(new String[] {"a.T", "a.T$class", "a.Traits"}, JvmClassNames.candidateClassNames("a.T$class", "Traits.scala"));
  }

  @Test
  public void numericSuffixesAreAnonymousClassPaths() {
    // The numeric suffixes in the order they appear; named inner classes are kept out of both
    // results.
    assertArrayEquals(new int[] {2, 1}, JvmClassNames.numericSuffixes("a.B$Inner$2$1"));
    assertEquals("a.B$Inner", JvmClassNames.withoutNumericSuffixes("a.B$Inner$2$1"));
    assertArrayEquals(new int[0], JvmClassNames.numericSuffixes("a.B$Inner"));
    // Everything from the first '$' is dropped, named inner classes included.
    assertEquals("a.B", JvmClassNames.outerClassName("a.B$Inner$2"));
  }
}

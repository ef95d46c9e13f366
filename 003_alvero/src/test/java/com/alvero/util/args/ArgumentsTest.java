/*
 * Checks name=value argument parsing: typed getters for int, file and text values, zero or null
 * for an absent optional value, and an exception from the error handler for an absent required
 * one.
 */
package com.alvero.util.args;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import org.junit.Test;

public class ArgumentsTest {
  @Test
  public void parsesNamedValuesAndReportsAMissingOne() {
    // name=a=b is split at the first '=' only, so its value keeps its own '='.
    Arguments arguments = new Arguments("port=10001", "dir=/tmp/x", "name=a=b");
    assertEquals(10001, arguments.getInt("port"));
    assertEquals(new File("/tmp/x"), arguments.getFile("dir"));
    assertEquals("a=b", arguments.getValue("name"));
    assertEquals(0, arguments.getOptionalInt("count"));
    assertNull(arguments.getOptionalValue("count"));

    // The handler builds the exception that getValue throws for an absent name; fail() marks the
    // path where nothing is thrown.
    arguments.setErrorHandler(argName -> new IllegalArgumentException("missing " + argName));
    try {
      arguments.getValue("count");
      fail();
    } catch (IllegalArgumentException e) {
      assertEquals("missing count", e.getMessage());
    }
  }
}

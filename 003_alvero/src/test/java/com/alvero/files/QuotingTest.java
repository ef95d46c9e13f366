package com.alvero.files;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class QuotingTest {
  @Test
  public void quotesWhatTheAgentCannotTakeAndUnquotesIt() {
    // This path holds only characters quoting leaves alone, so it comes back unchanged.
    assertEquals("/opt/jdk-17_0.1", Quoting.quote("/opt/jdk-17_0.1"));
    // A space or non-ASCII character quotes the whole text as a prefix followed by hex digits.
    assertEquals("YJPQUOTED6120c3a9", Quoting.quote("a é"));
    assertEquals("a é", Quoting.unquote("YJPQUOTED6120c3a9"));
    // Malformed hex is left as it is.
    assertEquals("YJPQUOTED6", Quoting.unquote("YJPQUOTED6"));
    assertEquals("YJPQUOTED6z", Quoting.unquote("YJPQUOTED6z"));
  }
}

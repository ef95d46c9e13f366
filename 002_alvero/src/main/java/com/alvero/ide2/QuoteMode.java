/*
 * Chooses whether AgentArgument escapes spaces in the agent path on non-Windows hosts.
 */
package com.alvero.ide2;

public enum QuoteMode {
  QUOTE_SPACES_ON_UNIX, QUOTE_NOTHING;

  public static QuoteMode[] copyValues() {
    return values().clone();
  }

  public static QuoteMode parse(String name) {
    return Enum.valueOf(QuoteMode.class, name);
  }
}

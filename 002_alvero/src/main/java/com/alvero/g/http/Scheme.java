package com.alvero.g.http;

/**
 * URL schemes. The prefix is what appears before "://".
 */
public enum Scheme {
  HTTP("http"),
  HTTPS("https"),
  /**
   * Its prefix "//" never equals a protocol from java.net.URL, so fromPrefix never returns
   * RELATIVE for such input.
   */
  RELATIVE("//");

  public final String prefix;

  public static Scheme[] cloneValues() {
    return Scheme.values().clone();
  }

  public static Scheme fromString(final String name) {
    return Enum.valueOf(Scheme.class, name);
  }

  Scheme(String prefix) {
    assert prefix != null;
    this.prefix = prefix;
  }

  /**
   * Performs reverse mapping (where possible). Returns {@code null} if unable
   * to map {@code prefix}.
   */
  public static Scheme fromPrefix(final String prefix) {
    assert prefix != null;
    // A linear scan over the values, matched by exact string, so the match is case-sensitive.
    for (Scheme scheme : cloneValues()) {
      if (scheme.prefix.equals(prefix)) {
        return scheme;
      }
    }
    return null;
  }
}

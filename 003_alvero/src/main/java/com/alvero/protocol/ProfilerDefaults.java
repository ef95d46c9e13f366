/*
 * Shared defaults: byte sizes built from SIZE_1K, for example SIZE_64K = 64 * 1024 = 65536, and a
 * session-name pattern with placeholder tokens in braces.
 */
package com.alvero.protocol;

import org.jetbrains.annotations.NotNull;

public class ProfilerDefaults {

  public static final long SIZE_1K = 1024;
  public static final long SIZE_16K = 16 * SIZE_1K;
  public static final long SIZE_64K = 64 * SIZE_1K;
  public static final long SIZE_128K = 128 * SIZE_1K;
  public static final long SIZE_256K = 256 * SIZE_1K;
  public static final long SIZE_512K = 512 * SIZE_1K;

  @NotNull
  public static final String SESSION_NAME_PATTERN = "{sessionname}-{date}";
}

package com.alvero.files;

import org.jetbrains.annotations.NotNull;

/**
 * What the profiler can do on the platform this JVM runs on. Read once by Config's static
 * initializer, so it reads the system properties directly and never Config.
 */
public final class PlatformCapabilities {
  @NotNull
  private static final PlatformCapabilities INSTANCE = new PlatformCapabilities();

  private final boolean windows = SystemProps.OS_NAME.getOrDefault("").startsWith("Windows");

  @NotNull
  public static PlatformCapabilities getInstance() {
    return INSTANCE;
  }

  public boolean supportsAttach() {
    return true;
  }

  public boolean supportsHeapDump() {
    return true;
  }

  public boolean supportsSampling() {
    return true;
  }

  public boolean supportsTracing() {
    return true;
  }

  public boolean supportsCpu() {
    return true;
  }

  public boolean supportsMemory() {
    return true;
  }

  public boolean isWindows() {
    return windows;
  }
}

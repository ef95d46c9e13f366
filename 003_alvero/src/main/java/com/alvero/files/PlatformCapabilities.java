package com.alvero.files;

import com.alvero.ProfilerConfig;
import org.jetbrains.annotations.NotNull;

/**
 * What the profiler can do on the platform this JVM runs on. Read once by Config's static
 * initializer, so it takes the platform from 002's ProfilerConfig and never reads Config.
 */
public final class PlatformCapabilities {
  /**
   * Created when the class loads, so every caller shares one instance.
   */
  @NotNull
  private static final PlatformCapabilities INSTANCE = new PlatformCapabilities();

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

  /**
   * The only answer that depends on the platform; every other capability is true everywhere.
   */
  public boolean isWindows() {
    return ProfilerConfig.isWindows;
  }
}

/*
 * Holds the IDE plugin's profiling options and converts them to and from java.util.Properties
 * text. The text constructor starts from the field defaults and overrides only the keys it finds.
 * toPropertiesString writes only the fields that differ from a fresh default instance, plus the
 * options string. toNonDefaultString compares that output with the default's and returns null when
 * nothing changed.
 */
package com.alvero.ide2;

import com.alvero.flags.ProfilingFlags;
import com.alvero.ide.IdeSettings;
import com.alvero.process.Bitness;
import com.alvero.util.Strings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

public final class ProfilerSettings {
  /**
   * collectSettings stores 0 here when CPU profiling is off.
   */
  public long startupMode = ProfilingFlags.cpuSamplingMode;
  public boolean launchUi = true;
  /**
   * Never left null by the constructors: a missing or unrecognised force-bitness gives UNKNOWN.
   */
  public Bitness bitness;

  private String additionalOptions = "onexit=snapshot";

  /**
   * Defaults: CPU sampling, UI launch on, bitness UNKNOWN, options "onexit=snapshot".
   */
  public ProfilerSettings() {this(null);}

  public ProfilerSettings(String text) {
    Properties p = new Properties();

    if (text != null) {
      try {
        p.load(new ByteArrayInputStream(Strings.toUtf8Bytes(text)));
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
    }

    // A non-numeric value keeps the default sampling mode.
    try {
      String v = p.getProperty("startup");
      if (v != null) {
        startupMode = Long.parseLong(v);
      }
    } catch (Exception ignored) {
    }
    {
      String v = p.getProperty("launch-ui");
      if (v != null) {
        // Any value other than exactly "true" turns UI launch off.
        launchUi = "true".equals(v);
      }
    }
    {
      String v = p.getProperty("force-bitness");
      if ("32".equals(v)) {
        bitness = Bitness._32;
      } else if ("64".equals(v)) {
        bitness = Bitness._64;
      } else {
        bitness = Bitness.UNKNOWN;
      }
    }
    // additional-options2 replaces the whole string. Otherwise a non-empty legacy
    // additional-options is appended to the default, so "delay=5" gives "onexit=snapshot,delay=5".
    String opt = p.getProperty("additional-options2");
    if (opt != null) {
      additionalOptions = opt;
    } else {
      opt = p.getProperty("additional-options");
      if (opt != null && !opt.isEmpty()) {
        additionalOptions = additionalOptions + ',' + opt;
      }
    }
  }

  public String getAdditionalOptions() {
    String opt = additionalOptions;
    if (opt == null) throw new IllegalStateException("Method must not return null");
    return opt;
  }

  public void setAdditionalOptions(String options) {
    if (options == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    // Splits on commas and trims each piece before rejoining, so " a , b" becomes the pieces "a"
    // and "b".
    StringBuilder sb = new StringBuilder();
    for (String opt : options.split(",")) {
      Strings.appendCommaSeparated(sb, opt.trim());
    }
    additionalOptions = sb.toString();
  }

  public void ensureDelay() {
    String optStr = getAdditionalOptions();
    // Any "delay=" substring counts as present.
    if (!optStr.contains("delay=")) {
      setAdditionalOptions(optStr + ",delay=10000");
    }
  }

  public String toPropertiesString() {
    Properties p = new Properties();

    // Compared against a fresh default, so only changed fields are written. additional-options2 is
    // always written.
    final ProfilerSettings defaultSettings = new ProfilerSettings();
    if (defaultSettings.startupMode != this.startupMode) {
      p.setProperty("startup", Long.toString(this.startupMode));
    }
    if (defaultSettings.launchUi != this.launchUi) {
      p.setProperty("launch-ui", Boolean.toString(this.launchUi));
    }
    if (defaultSettings.bitness != this.bitness) {
      if (this.bitness == Bitness._32) {
        p.setProperty("force-bitness", "32");
      } else if (this.bitness == Bitness._64) {
        p.setProperty("force-bitness", "64");
      } else {
        // Reached when bitness differs from the default UNKNOWN yet is neither _32 nor _64, for
        // example null.
        throw new RuntimeException(String.valueOf(bitness));
      }
    }
    p.setProperty("additional-options2", additionalOptions);

    ByteArrayOutputStream o = new ByteArrayOutputStream();
    try {
      p.store(o, null);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }

    String s;
    try {
      s = o.toString(Strings.UTF8.name());
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    }
    // drop the date comment line written by Properties.store
    if (s.startsWith("#")) {
      int i = 1;
      while (s.charAt(i) != '\n' && s.charAt(i) != '\r') ++i;
      while (s.charAt(i) == '\n' || s.charAt(i) == '\r') ++i;
      s = s.substring(i);
    }
    String r = s;
    if (r == null) throw new IllegalStateException("Method must not return null");
    return r;
  }

  public String toNonDefaultString() {
    String s = toPropertiesString().trim();
    // Returns null when the output equals that of default settings.
    if (s.equals(new ProfilerSettings().toPropertiesString().trim())) return null;
    return s;
  }

  public boolean isCpuProfilingEnabled() {
    return ProfilingFlags.isCpuProfiling(startupMode);
  }

  public boolean isTracing() {
    return ProfilingFlags.isCpuTracing(startupMode);
  }

  public boolean isAsyncSampling() {
    return ProfilingFlags.isAsyncSamplingMode(startupMode);
  }

  public boolean isCallCounting() {
    return ProfilingFlags.isCpuCallCounting(startupMode);
  }

  public boolean isBitnessDetectionNeeded() {
    // True only when the user left bitness UNKNOWN and the platform asks for it.
    return this.bitness == Bitness.UNKNOWN && IdeSettings.shouldAskForBitness();
  }
}

/*
 * Wraps the hash structure that findOrCreate yields under Main.SETTINGS_KEY in the given property
 * storage and exposes one string entry, the serialized profiler options, under the options key;
 * each getInstance call returns a new wrapper.
 */
package com.alvero.jdeveloper11g2Plugin;

import oracle.ide.util.Copyable;
import oracle.javatools.data.HashStructure;
import oracle.javatools.data.HashStructureAdapter;
import oracle.javatools.data.PropertyStorage;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MySettings extends HashStructureAdapter implements Copyable {
  static final String OPTIONS_KEY = "options";

  private MySettings(HashStructure data) {
    super(data);
  }

  @NotNull public static MySettings getInstance(PropertyStorage context) {
    return new MySettings(findOrCreate(context, Main.SETTINGS_KEY));
  }

  public @Nullable String getExternalizedOptions() {
    return _hash.getString(OPTIONS_KEY, "");
  }

  public void setExternalizedOptions(String s) {
    _hash.putString(OPTIONS_KEY, s);
  }
}

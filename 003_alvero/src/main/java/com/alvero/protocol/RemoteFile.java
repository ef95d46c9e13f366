/*
 * Immutable entry with a label, a value, an optional file name and an int type, where a type of -2
 * marks a directory, as isDirectory checks.
 */
package com.alvero.protocol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RemoteFile {

  @NotNull public final String label;
  @NotNull public final String value;
  @Nullable public final String myFileName;
  public final int type;

  public RemoteFile(@NotNull String label, @NotNull String value, @Nullable String fileName, int type) {
    this.label = label;
    this.value = value;
    this.myFileName = fileName;
    this.type = type;
  }

  public boolean isDirectory() {
    return type == -2;
  }
}

/*
 * Holds one session's id, name, optional note, start time, version, enabled flag and its
 * RemoteFile entries, all in final fields.
 */
package com.alvero.protocol;


import com.alvero.util.Assertions;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SessionInfo {

  public final long id;
  @NotNull public final String sessionName;
  @Nullable public final String note;
  public final long startTime;
  public final int version;
  public final boolean enabled;
  public final RemoteFile[] entries;

  public SessionInfo(
      long id,
      @NotNull String sessionName, @Nullable String note, long startTime, int version,
      boolean enabled, @NotNull RemoteFile[] entries)
  {
    // The element check runs before any field is assigned; the array is then stored by reference,
    // so later writes to it by the caller show in entries.
    Assertions.requireNoNullElements(entries);
    this.id = id;
    this.sessionName = sessionName;
    this.note = note;
    this.startTime = startTime;
    this.version = version;
    this.enabled = enabled;
    this.entries = entries;
  }
}

/*
 * A daemon thread that reads one output stream of a child process to its end. When given a list,
 * it decodes all bytes at once with the given charset, UTF-8 by default, and appends the text
 * split into lines. ProcessRunner starts one reader per stream and calls finish after the child
 * exits.
 */
package com.alvero.process;

import com.alvero.ProfilerConfig;
import com.alvero.util.Strings;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

final class OutputReader extends Thread {
  private final InputStream stream;
  private final List<String> lines;
  private final String charset;

  public OutputReader(InputStream stream, /*Nullable*/ List<String> lines, String threadName, /*Nullable*/ String encoding) {
    super(threadName);
    this.stream = stream;
    this.lines = lines;
    this.charset = Strings.defaultIfNull(encoding, Strings.UTF8.name());
    setDaemon(true);
  }

  @Override
  public void run() {
    try {
      // Without a list, the bytes are still read, so the stream is drained, but they are
      // discarded.
      var out = (lines != null) ? new ByteArrayOutputStream() : null;
      try (var bstream = new BufferedInputStream(stream)) {
        int ch;
        while ((ch = bstream.read()) != -1) {
          if (out != null)
            out.write(ch);
        }
      } catch (IOException ignored) {
        // A read that fails partway keeps what was read before it.
      }
      if (lines != null) {
        String s = out.toString(charset);
        if (!s.isEmpty()) {
          if (ProfilerConfig.isWindows)
            s = Strings.normalizeNewlines(s);

          // split drops trailing empty strings, so a final newline adds no empty last line; on
          // Windows the text goes through Strings.normalizeNewlines before it is split on '\n'.
          Collections.addAll(lines, s.split("\n"));
        }
      }
    } catch (IOException ignored) {
    }
  }

  void finish() {
    try {
      // With exit-status polling, the wait is capped at one second and the thread is then
      // interrupted; otherwise finish waits until the stream ends.
      if (ProcessRunner.POLL_EXIT_STATUS) {
        join(1000);
        interrupt();
      }
      else
        join();
    } catch (Exception ignored) {
    }
  }
}

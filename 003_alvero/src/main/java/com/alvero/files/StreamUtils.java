/*
 * Static file and stream helpers: chunked copying, path comparison and normalization, extension
 * handling, tree walking, line reading, and UTF-8 text or byte writing. walkTree drives the
 * FileVisitor callbacks, and deleteRecursively builds on it to delete contents before their
 * directory. The readLines overloads all funnel into the stream version, which stops as soon as a
 * LineVisitor returns false. Every writer creates missing parent directories first, and case
 * handling follows Config.IS_WINDOWS.
 */
package com.alvero.files;

import com.alvero.util.MutableBoolean;
import com.alvero.util.Strings;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.file.Files;

import com.alvero.Config;

import org.jetbrains.annotations.NotNull;

public final class StreamUtils {
  /**
   * Moves data in 4096-byte chunks until read returns -1. Neither stream is closed or flushed, so
   * the caller owns both.
   */
  public static void copy(@NotNull InputStream is, @NotNull OutputStream os) throws IOException {
    byte[] buf = new byte[4096];
    for (int len; (len = is.read(buf)) != -1; ) {
      os.write(buf, 0, len);
    }
  }

  /**
   * Compares canonical paths, ignoring case on Windows, so "C:\A" and "c:\a" match there but "/a"
   * and "/A" differ elsewhere.
   */
  public static boolean isSameFile(@NotNull File f1, @NotNull File f2) {
    if (Config.IS_WINDOWS) {
      return canonicalPath(f1).equalsIgnoreCase(canonicalPath(f2));
    }
    return canonicalPath(f1).equals(canonicalPath(f2));
  }

  @NotNull
  public static String canonicalPath(@NotNull File f) {
    try {
      return f.getCanonicalPath();
    } catch (IOException ignore) {
    }
    String path = f.getAbsolutePath();
    if (Config.IS_WINDOWS) {
      path = path.toLowerCase();
    }
    return path;
  }

  public static boolean nameEndsWith(@NotNull File f, @NotNull String ext) {
    return endsWithCaseAware(f.getName(), ext);
  }

  /**
   * On Windows both the name and the suffix are lower-cased: ".log" and ".LOG" match "A.LOG".
   */
  public static boolean endsWithCaseAware(@NotNull String name, @NotNull String suffix) {
    if (Config.IS_WINDOWS) {
      return name.toLowerCase().endsWith(suffix.toLowerCase());
    }
    return name.endsWith(suffix);
  }

  @NotNull
  public static String removeExtension(@NotNull String name) {
    int n = name.lastIndexOf('.');
    return (n == -1) ? name : name.substring(0, n);
  }

  @NotNull
  public static String getExtension(@NotNull String name) {
    int n = name.lastIndexOf('.');
    return (n == -1) ? "" : name.substring(n);
  }

  /**
   * listFiles returns null for a non-directory or an unreadable one, and then nothing is visited.
   * The starting directory itself gets no enter or exit call.
   */
  public static void walkTree(@NotNull File f, @NotNull FileVisitor visitor) {
    File[] children = f.listFiles();
    if (children == null) {
      return;
    }
    for (File child : children) {
      // Each directory gets enter, then its contents, then exit, so exitDirectory sees it after
      // all its children. Recursion goes as deep as the tree; a link is visited as a file, not
      // followed.
      if (child.isDirectory() && !Files.isSymbolicLink(child.toPath())) {
        visitor.enterDirectory(child);
        walkTree(child, visitor);
        visitor.exitDirectory(child);
      } else {
        visitor.visitFile(child);
      }
    }
  }

  /**
   * Only one level deep, and directories go to visitFile too, with no enter or exit calls.
   */
  public static void visitChildren(@NotNull File dir, @NotNull FileVisitor visitor) {
    File[] children = dir.listFiles();
    if (children == null) {
      return;
    }
    for (File child : children) {
      visitor.visitFile(child);
    }
  }

  /**
   * Appends until end of input and leaves the reader open.
   */
  public static void readInto(@NotNull Reader reader, @NotNull StringBuilder sb) throws IOException {
    char[] buf = new char[4096];
    for (int len; (len = reader.read(buf, 0, buf.length)) != -1; ) {
      sb.append(buf, 0, len);
    }
  }

  @NotNull
  public static byte[] readBytes(@NotNull File f) throws IOException {
    return FileUtils.readFileBytes(f);
  }

  @NotNull
  public static String readText(@NotNull File f) throws IOException {
    return Strings.fromUtf8Bytes(readBytes(f));
  }

  /**
   * Line numbers start at 1. The reader wraps the caller's stream and is not closed, so the stream
   * stays open after an early stop.
   */
  public static void readLines(@NotNull InputStream is, @NotNull Charset cs, @NotNull LineVisitor visitor) throws IOException {
    BufferedReader reader = new BufferedReader(new InputStreamReader(is, cs));
    int lineNum = 1;
    for (String line; (line = reader.readLine()) != null; lineNum++) {
      if (!visitor.visitLine(line, lineNum)) {
        return;
      }
    }
  }

  public static void readLines(@NotNull InputStream is, @NotNull LineVisitor visitor) throws IOException {
    readLines(is, Strings.UTF8, visitor);
  }

  /**
   * The file variant owns its stream and closes it even when the visitor stops early or reading
   * throws. It decodes as UTF-8.
   */
  public static void readLines(@NotNull File f, @NotNull final LineVisitor visitor) throws IOException {
    try (InputStream is = new BufferedInputStream(new FileInputStream(f))) {
      readLines(is, visitor);
    }
  }

  /**
   * Opens the file in append mode. The newline is always "\n", whatever Config.LINE_SEPARATOR
   * holds.
   */
  private static void appendImpl(@NotNull File f, @NotNull String s, boolean newLine) throws IOException {
    ensureParentDir(f);
    try (Writer w = new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(f, true)), Strings.UTF8)) {
      w.write(s);
      if (newLine) {
        w.write("\n");
      }
    }
  }

  public static void appendText(@NotNull File f, @NotNull String text) throws IOException {
    appendImpl(f, text, false);
  }

  public static void appendLine(@NotNull File f, @NotNull String line) throws IOException {
    appendImpl(f, line, true);
  }

  /**
   * The mkdirs result is ignored. If the directory still cannot be made, opening the file
   * afterwards throws instead.
   */
  private static void ensureParentDir(@NotNull File f) {
    File dir = f.getParentFile();
    if ((dir != null) && !dir.exists()) {
      dir.mkdirs();
    }
  }

  /**
   * Truncates any existing file before writing.
   */
  public static void writeText(@NotNull File f, @NotNull String s) throws IOException {
    ensureParentDir(f);
    try (Writer w = new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(f)), Strings.UTF8);) {
      w.write(s);
    }
  }

  public static void writeBytes(@NotNull File f, @NotNull byte[] bytes) throws IOException {
    ensureParentDir(f);
    try (BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(f, false));) {
      os.write(bytes);
    }
  }

  /**
   * walkTree deletes files as it meets them and each directory on exit, after its contents, then
   * the root last. A plain file skips the walk. The result is true only if the root delete worked
   * and no inner delete failed.
   */
  public static boolean deleteRecursively(@NotNull final File fileOrDirectory) {
    final MutableBoolean failed = new MutableBoolean();
    if (fileOrDirectory.isDirectory()) {
      StreamUtils.walkTree(fileOrDirectory, new DefaultFileVisitor() {
        @Override
        public void visitFile(@NotNull File file) {
          if (!file.delete()) {
            failed.set(true);
          }
        }

        @Override
        public void exitDirectory(@NotNull File file) {
          if (!file.delete()) {
            failed.set(true);
          }
        }
      });
    }
    return fileOrDirectory.delete() && !failed.get();
  }

  @NotNull
  public static String normalizePath(@NotNull String path) {
    String normalized = path.replace('\\', '/');
    if (normalized.startsWith("~/")) {
      // A leading "~/" is expanded after backslashes become slashes. For example, "~\snap" becomes
      // "~/snap", then "C:/snap" on Windows or the ALVERO_HOME path plus "/snap" elsewhere.
      final String home = Config.IS_WINDOWS ? "C:/" : (Config.ALVERO_HOME.getAbsolutePath() + '/');
      return home + normalized.substring(2);
    }
    // paths without the home prefix are returned unchanged
    return path;
  }

  @NotNull
  public static File resolveFile(@NotNull String path) {
    return new File(normalizePath(path));
  }

  /**
   * walkTree calls these in the order enterDirectory, the directory's contents, exitDirectory.
   */
  public interface FileVisitor {
    void visitFile(@NotNull File file);

    void enterDirectory(@NotNull File file);

    void exitDirectory(@NotNull File file);
  }

  /**
   * Returning false stops readLines before the next line.
   */
  public interface LineVisitor {
    boolean visitLine(@NotNull String line, int lineNum);
  }

  /**
   * Empty callbacks, so a subclass overrides only the events it needs.
   */
  public static class DefaultFileVisitor implements FileVisitor {
    @Override
    public void visitFile(@NotNull File file) {
    }

    @Override
    public void enterDirectory(@NotNull File file) {
    }

    @Override
    public void exitDirectory(@NotNull File file) {
    }
  }

  /**
   * Always returns true, so every line of the input is read.
   */
  public abstract static class LineVisitorAdapter implements LineVisitor {
    protected abstract void onLine(@NotNull String line, int lineNum);

    @Override
    public boolean visitLine(@NotNull String line, int lineNum) {
      onLine(line, lineNum);
      return true;
    }
  }
}

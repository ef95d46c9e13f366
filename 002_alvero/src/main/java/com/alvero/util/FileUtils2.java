/*
 * Static file helpers: stream and reader copying, path comparison, name and extension splitting, a
 * recursive directory walk driven by FileVisitor2, line reading through LineCallback, and UTF-8
 * text and byte writing that first creates missing parent directories. Recursive delete combines
 * walkTree with DeleteVisitor. Several methods branch on ProfilerConfig.isWindows, so results
 * differ by platform, and resolvePath maps a leading ~/ to a home location taken from
 * ProfilerConfig.
 */
package com.alvero.util;

import com.alvero.ProfilerConfig;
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

public final class FileUtils2 {
  /**
   * Copies in 4096-byte chunks until read returns -1. Neither stream is flushed or closed here, so
   * the caller keeps ownership of both.
   */
  public static void copy(InputStream in, OutputStream out) throws IOException {
    if (in == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (out == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    byte[] buf = new byte[4096];
    int len;
    while ((len = in.read(buf)) != -1) {
      out.write(buf, 0, len);
    }
  }

  /**
   * Compares canonical paths, ignoring case on Windows, so two File objects that name the same
   * location through different spellings compare equal.
   */
  public static boolean isSamePath(File a, File b) {
    if (a == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (b == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    return ProfilerConfig.isWindows ? canonicalPath(a).equalsIgnoreCase(canonicalPath(b)) : canonicalPath(a).equals(canonicalPath(b));
  }

  /**
   * When canonicalization throws, the absolute path is used instead and is lower-cased on Windows.
   * A successful canonical path keeps the case the system reports.
   */
  public static String canonicalPath(File file) {
    if (file == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    String path;
    try {
      path = file.getCanonicalPath();
    } catch (IOException e) {
      path = file.getAbsolutePath();
      if (ProfilerConfig.isWindows) path = path.toLowerCase();
    }
    if (path != null) return path;
    throw new IllegalStateException("Method must not return null");
  }

  public static boolean nameEndsWith(File file, String str) {
    if (file == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (str == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    return endsWithCaseAware(file.getName(), str);
  }

  /**
   * Example: on Windows "Report.TXT" ends with ".txt"; on other systems it does not.
   */
  public static boolean endsWithCaseAware(String str, String suffix) {
    if (str == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (suffix == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    // On Windows both the file name and the suffix are lower-cased.
    return ProfilerConfig.isWindows ? str.toLowerCase().endsWith(suffix.toLowerCase()) : str.endsWith(suffix);
  }

  /**
   * Cuts at the last dot: "a.tar.gz" gives "a.tar", "README" comes back whole, and ".profile"
   * gives an empty string.
   */
  public static String removeExtension(String fileName) {
    if (fileName == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    int i = fileName.lastIndexOf('.');
    String name = i == -1 ? fileName : fileName.substring(0, i);
    if (name != null) return name;
    throw new IllegalStateException("Method must not return null");
  }

  /**
   * The dot is kept: "a.tar.gz" gives ".gz", and a name without a dot gives an empty string.
   */
  public static String getExtension(String fileName) {
    if (fileName == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    int i = fileName.lastIndexOf('.');
    String extension = i == -1 ? "" : fileName.substring(i);
    if (extension != null) return extension;
    throw new IllegalStateException("Method must not return null");
  }

  /**
   * Depth-first walk. Each child directory gets enterDir, then its own contents, then exitDir;
   * every other entry goes to visitFile. Siblings come in whatever order listFiles returns, and
   * dir itself is never reported to the visitor.
   */
  public static void walkTree(File dir, FileVisitor2 visitor) {
    if (dir == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (visitor == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    File[] files = dir.listFiles();
    // listFiles returns null when dir is not a directory or cannot be read, so such a dir is
    // treated as empty.
    if (files == null) return;
    for (File file : files) {
      // A link to a directory is visited as a file, not followed.
      if (file.isDirectory() && !Files.isSymbolicLink(file.toPath())) {
        visitor.enterDir(file);
        walkTree(file, visitor);
        visitor.exitDir(file);
      } else {
        visitor.visitFile(file);
      }
    }
  }

  /**
   * Reports only the immediate children, and all of them, subdirectories included, go through
   * visitFile. enterDir and exitDir are not called.
   */
  public static void visitChildren(File dir, FileVisitor2 visitor) {
    if (dir == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (visitor == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    File[] files = dir.listFiles();
    if (files == null) return;
    for (File file : files) {
      visitor.visitFile(file);
    }
  }

  /**
   * Appends everything the reader yields to result; the reader is not closed.
   */
  public static void readInto(Reader reader, StringBuilder result) throws IOException {
    if (reader == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (result == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    char[] buffer = new char[4096];
    int n;
    while ((n = reader.read(buffer, 0, buffer.length)) != -1) {
      result.append(buffer, 0, n);
    }
  }


  public static byte[] readBytes(File file) throws IOException {
    if (file == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    byte[] bytes = FileUtils.readFileBytes(file);
    if (bytes != null) return bytes;
    throw new IllegalStateException("Method must not return null");
  }


  public static String readString(File file) throws IOException {
    if (file == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    String string = Strings.fromUtf8Bytes(readBytes(file));
    if (string != null) return string;
    throw new IllegalStateException("Method must not return null");
  }

  /**
   * Line numbers start at 1, and reading stops as soon as the callback returns false. The
   * BufferedReader is not closed, so the caller still owns input.
   */
  public static void forEachLine(InputStream input, Charset charset, LineCallback callback) throws IOException {
    if (input == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (charset == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    if (callback == null) throw new IllegalArgumentException("Parameter 3 must not be null");
    BufferedReader reader = new BufferedReader(new InputStreamReader(input, charset));
    String line;
    int lineNumber = 1;
    while ((line = reader.readLine()) != null) {
      if (!callback.handleLine(line, lineNumber)) return;
      lineNumber++;
    }
  }

  public static void forEachLineDefault(InputStream input, LineCallback callback) throws IOException {
    if (input == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (callback == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    forEachLine(input, Strings.UTF8, callback);
  }

  /**
   * The file is opened here and closed by try-with-resources, even when the callback throws or
   * stops early.
   */
  public static void forEachLineInFile(File file, LineCallback callback) throws IOException {
    if (file == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (callback == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    //noinspection AutoCloseableResource
    try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
      forEachLineDefault(in, callback);
    }
  }

  /**
   * The FileOutputStream opens in append mode and creates the file if it is absent. Closing the
   * writer at the end of the try block flushes the buffered bytes.
   */
  private static void appendText(File file, String text, boolean appendLine) throws IOException {
    if (file == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (text == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    ensureParentDir(file);
    //noinspection AutoCloseableResource
    try (Writer w = new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(file, true)), Strings.UTF8)) {
      w.write(text);
      if (appendLine) {
        // A single newline character is written whatever the platform line separator is.
        w.write("\n");
      }
    }
  }

  public static void append(File file, String text) throws IOException {
    if (file == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (text == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    appendText(file, text, false);
  }

  public static void appendLine(File file, String text) throws IOException {
    if (file == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (text == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    appendText(file, text, true);
  }

  /**
   * The result of mkdirs is ignored, so if creation fails the following FileOutputStream throws
   * instead. A bare name with no parent needs no directory.
   */
  private static void ensureParentDir(File file) {
    if (file == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    File dir = file.getParentFile();
    if (dir != null && !dir.exists()) {
      dir.mkdirs();
    }
  }

  /**
   * Any existing content is truncated, and text is written as UTF-8.
   */
  public static void writeText(File file, String text) throws IOException {
    if (file == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (text == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    ensureParentDir(file);
    //noinspection AutoCloseableResource
    try (Writer w = new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(file)), Strings.UTF8)) {
      w.write(text);
    }
  }

  /**
   * append is false, so existing content is replaced.
   */
  public static void writeBytes(File file, byte[] bytes) throws IOException {
    if (file == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (bytes == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    ensureParentDir(file);
    //noinspection AutoCloseableResource
    try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file, false))) {
      out.write(bytes);
    }
  }

  /**
   * Directory contents are deleted depth-first through DeleteVisitor, then the root itself. A
   * failing child does not stop the walk. The result is true only if the root delete succeeds and
   * no nested delete failed. A plain file skips the walk.
   */
  public static boolean deleteRecursively(File file) {
    if (file == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    MutableBoolean failedToDeleteSomething = new MutableBoolean();
    if (file.isDirectory()) {
      walkTree(file, new DeleteVisitor(failedToDeleteSomething));
    }
    return file.delete() && !failedToDeleteSomething.get();
  }

  /**
   * Backslashes become slashes for the home check. "~\logs\a.txt" becomes the home prefix plus
   * "logs/a.txt", where the prefix is C:/ on Windows and otherwise the absolute path of
   * ProfilerConfig.yjpHome plus a slash. Any other input is returned unchanged, backslashes
   * included.
   */
  public static String resolvePath(String path) {
    if (path == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    String normalized = path.replace('\\', '/');
    if (normalized.startsWith("~/")) {
      String home = ProfilerConfig.isWindows ? "C:/" : ProfilerConfig.yjpHome.getAbsolutePath() + '/';
      String resolved = home + normalized.substring(2);
      if (resolved != null) return resolved;
    } else {
      // paths not starting with the home marker are returned as given
      if (path != null) return path;
    }
    throw new IllegalStateException("Method must not return null");
  }

  /**
   * A leading ~/ is expanded by resolvePath before the File is built.
   */
  public static File toFile(String path) {
    if (path == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    return new File(resolvePath(path));
  }
}

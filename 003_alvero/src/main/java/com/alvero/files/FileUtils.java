/*
 * Static helpers for files: reading and writing bytes and text as UTF-8, name and path checks that
 * ignore case when Config.IS_WINDOWS is set, recursive tree walking, recursive delete, content
 * comparison, temp files and moving one directory's contents into another. walkTree drives a
 * FileVisitor. It calls enterDirectory before a directory's children and leaveDirectory after
 * them, and it checks isStopped after each callback so a visitor can end the walk early.
 * deleteRecursively relies on that order to remove each directory once it is empty. The text
 * readers build on readFileBytes, which rejects files too large for one array.
 */
package com.alvero.files;

import com.alvero.util.ArrayUtils;
import com.alvero.util.Assertions;
import com.alvero.util.Defaults;
import com.alvero.util.MutableBoolean;
import com.alvero.util.Pair;
import com.alvero.util.Strings;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Random;

import com.alvero.Config;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("UseOfSystemOutOrSystemErr")
public final class FileUtils {
  /**
   * Returned by listFilesNonNull in place of null; a zero-length array cannot be modified, so one
   * instance can be shared.
   */
  private static final File[] EMPTY_FILES = new File[0];

  /**
   * A visitor whose callbacks do nothing, so subclasses override only what they need and call
   * stop() to end a walkTree early. The flag is never reset, so a stopped instance also ends any
   * later walk at once.
   */
  public static class FileVisitorAdapter implements FileVisitor {
    private boolean stopped;

    @Override
    public boolean isStopped() {
      return stopped;
    }

    public final void stop() {
      this.stopped = true;
    }

    @Override
    public void visitFile(@NotNull File file) {}

    @Override
    public void enterDirectory(@NotNull File dir) {}

    @Override
    public void leaveDirectory(@NotNull File dir) {}
  }

  /**
   * Callbacks for walkTree. visitFile gets non-directories and links to directories,
   * enterDirectory runs before a directory's children and leaveDirectory after them, and isStopped
   * is polled after each call.
   */
  public interface FileVisitor {
    boolean isStopped();

    void visitFile(@NotNull File file);

    void enterDirectory(@NotNull File dir);

    void leaveDirectory(@NotNull File dir);
  }

  /**
   * Creates or truncates destinationFile. The nested try blocks close the output before the input,
   * and the input is still closed if the output cannot be opened.
   */
  public static void copyFile(@NotNull File sourceFile, @NotNull File destinationFile) throws IOException {
    try (FileInputStream fileInputStream = new FileInputStream(sourceFile)) {
      try (FileOutputStream fileOutputStream = new FileOutputStream(destinationFile)) {
        StreamUtils.copy(fileInputStream, fileOutputStream);
      }
    }
  }

  /**
   * Reads until the stream ends; this method does not close the caller's stream.
   */
  @NotNull
  public static byte[] readStream(@NotNull InputStream inputStream) throws IOException {
    try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
      StreamUtils.copy(inputStream, byteArrayOutputStream);
      byteArrayOutputStream.flush();
      final byte[] bytes = byteArrayOutputStream.toByteArray();
      if (bytes == null) throw new IllegalStateException("Method must not return null");
      return bytes;
    }
  }

  /**
   * Prefers the canonical path. If resolving it throws IOException, it falls back to the absolute
   * path, lowercased on Windows, so on that platform the two branches can differ in case.
   */
  @NotNull
  public static String canonicalOrAbsolutePath(@NotNull File file) {
    try {
      final String str = file.getCanonicalPath();
      if (str != null) return str;
    } catch (IOException e) {
      final String absolutePath = file.getAbsolutePath();
      final String str = Config.IS_WINDOWS ? absolutePath.toLowerCase() : absolutePath;
      if (str != null) return str;
    }
    throw new IllegalStateException("Method must not return null");
  }

  /**
   * Example: a directory resolving to "/tmp/data" gives "/tmp/data/", while a path already ending
   * in the separator, such as "/", is returned unchanged.
   */
  @NotNull
  public static String withTrailingSeparator(@NotNull File file) {
    final String path = canonicalOrAbsolutePath(file);
    final String s = path.endsWith(File.separator) ? path : (path + File.separator);
    if (s != null) return s;
    throw new IllegalStateException("Method must not return null");
  }

  public static boolean nameEndsWith(@NotNull File file, @NotNull String suffix) {
    return endsWithPlatformCase(file.getName(), suffix);
  }

  /**
   * On Windows the suffix test ignores case, so "A.HPROF" matches ".hprof"; on other platforms it
   * must match exactly.
   */
  public static boolean endsWithPlatformCase(@NotNull String str, @NotNull String suffix) {
    return Config.IS_WINDOWS ? Strings.endsWithIgnoreCase(str, suffix) : str.endsWith(suffix);
  }

  public static boolean nameEqualsPlatform(@NotNull File file, @NotNull String name) {
    return Config.IS_WINDOWS ? file.getName().equalsIgnoreCase(name) : file.getName().equals(name);
  }

  public static boolean nameStartsWithPlatform(@NotNull File file, @NotNull String prefix) {
    final String name = file.getName();
    // On Windows both the name and the prefix are lowercased.
    return Config.IS_WINDOWS ? name.toLowerCase().startsWith(prefix.toLowerCase()) : name.startsWith(prefix);
  }

  /**
   * Cuts at the last dot anywhere in the string, so "archive.tar.gz" gives "archive.tar" and a
   * path like "a.b/c" gives "a". A string with no dot comes back unchanged.
   */
  @NotNull
  public static String stripExtension(@NotNull String file) {
    int fileTypePos = file.lastIndexOf('.');
    final String s = fileTypePos == -1
                     ? file
                     : file.substring(0, fileTypePos);
    if (s != null) return s;
    throw new IllegalStateException("Method must not return null");
  }

  /**
   * The extension keeps its dot: "report.txt" splits into ("report", ".txt") and "README" into
   * ("README", ""). Because the stripped part is always a prefix, joining the pair restores the
   * input.
   */
  @NotNull
  public static Pair<String, String> splitExtension(@NotNull String file) {
    final String strippedName = stripExtension(file);
    final String extension = file.substring(strippedName.length());
    return new Pair<>(strippedName, extension);
  }

  /**
   * Pads strings shorter than three characters with underscores: "" becomes "___", "a" becomes
   * "a__" and "ab" becomes "ab_". Longer strings are returned as they are.
   */
  @NotNull
  public static String padToMinLength(@NotNull String file) {
    final int len = file.length();
    if (len == 0) {
      return "___";
    } else {
      if (len == 1) {
        final String s = file + "__";
        if (s != null) return s;
      } else {
        if (len == 2) {
          final String s = file + "_";
          if (s != null) return s;
        } else {
          if (file != null) return file;
        }
      }
    }
    throw new IllegalStateException("Method must not return null");
  }

  /**
   * Returns the text from the last dot on, dot included, or "" when there is no dot; "x.tar.gz"
   * gives ".gz".
   */
  @NotNull
  public static String getExtension(@NotNull String file) {
    int fileTypePos = file.lastIndexOf('.');
    final String s = fileTypePos == -1
                     ? ""
                     : file.substring(fileTypePos);
    if (s != null) return s;
    throw new IllegalStateException("Method must not return null");
  }

  /**
   * Assertions.fail() is called on Windows before the chmod attempt.
   */
  public static void makeExecutable(@NotNull File file) {
    if (Config.IS_WINDOWS) Assertions.fail();
    try {
      // The command runs in the parent directory and is given only the bare file name, and is
      // waited for. Any failure to start it is ignored, and its exit status is not checked.
      Runtime.getRuntime().exec(new String[]{"chmod", "ugoa+x", file.getName()}, null, file.getParentFile()).waitFor();
    } catch (Exception ignored) {}
  }

  /**
   * Matches by suffix alone, so any name ending in ".bin" counts. The match ignores case on
   * Windows.
   */
  public static boolean isHeapDumpName(@NotNull String name) {
    return endsWithPlatformCase(name, ".hprof")
           ||
           endsWithPlatformCase(name, ".bin");
  }

  public static boolean isSnapshotName(@NotNull String name) {
    return endsWithPlatformCase(name, ".snapshot");
  }

  public static boolean isProfileFile(@NotNull File file) {
    return isProfileName(file.getName());
  }

  public static boolean isProfileName(@NotNull String name) {
    return isSnapshotName(name) || isHeapDumpName(name);
  }

  /**
   * Only gzipped ".snapshot" and ".hprof" names match; a gzipped ".bin" does not.
   */
  public static boolean isCompressedProfile(@NotNull File file) {
    return nameEndsWith(file, ".snapshot.gz")
           ||
           nameEndsWith(file, ".hprof.gz");
  }

  public static boolean isZipFile(@NotNull File file) {
    return nameEndsWith(file, ".zip");
  }

  /**
   * Cuts by the suffix's length, which also works when case differs on Windows: "Run.SNAPSHOT"
   * becomes "Run".
   */
  @NotNull
  public static String stripSnapshotSuffix(@NotNull String name) {
    final String suf = ".snapshot";
    if (endsWithPlatformCase(name, suf)) {
      final String s = name.substring(0, name.length() - suf.length());
      if (s != null) return s;
    } else {
      if (name != null) return name;
    }
    throw new IllegalStateException("Method must not return null");
  }

  /**
   * Builds the launcher path under JAVA_HOME. On Windows the windowed flag picks javaw.exe, which
   * runs without a console, over java.exe; on other platforms the flag is ignored.
   */
  public static String javaExecutablePath(boolean windowed) {
    return new File(SystemProps.JAVA_HOME.requireValue(),
                    (Config.IS_WINDOWS
                     ?
                     (windowed ? "bin\\javaw.exe" : "bin\\java.exe")
                     : "bin/java"))
      .getAbsolutePath();
  }

  /**
   * Expands only a leading "~/"; a bare "~" or "~user/x" is returned unchanged. With home
   * "/home/u", "~/logs" becomes "/home/u/logs", always joined with a forward slash.
   */
  @NotNull
  public static String expandHomeDir(@NotNull String path) {
    final String userHome = "~/";
    if (path.startsWith(userHome)) {
      final String s = SystemProps.USER_HOME.requireValue() + "/" + path.substring(userHome.length());
      if (s != null) return s;
    } else {
      if (path != null) return path;
    }
    throw new IllegalStateException("Method must not return null");
  }

  /**
   * Walks depth first and never reports dir itself, only what lies beneath it. Entries come in
   * whatever order listFiles gives. If dir is unreadable or not a directory, listFiles yields null
   * and the walk returns silently. If a visitor stops inside a nested directory, each level
   * returns in turn, but leaveDirectory still runs for every directory on the way out.
   */
  public static void walkTree(File dir, FileVisitor ff) {
    if (ff.isStopped()) {
      return;
    }
    final File[] files = dir.listFiles();
    if (files == null) {
      return;
    }
    for (File f : files) {
      // A link to a directory is visited as a file, not followed.
      if (f.isDirectory() && !Files.isSymbolicLink(f.toPath())) {
        ff.enterDirectory(f);
        if (ff.isStopped()) {
          return;
        }
        walkTree(f, ff);
        ff.leaveDirectory(f);
        if (ff.isStopped()) {
          return;
        }
      } else {
        ff.visitFile(f);
        if (ff.isStopped()) {
          return;
        }
      }
    }
  }

  /**
   * Prints the visitor class name after its last dot, cut at the first '$', so an anonymous
   * visitor declared in FileUtils prints "FileUtils". The time is in whole seconds rounded down,
   * so 1999 ms prints 1.
   */
  public static void walkTreeTimed(File dir, FileVisitor visitor) {
    final long t1 = System.currentTimeMillis();
    walkTree(dir, visitor);
    final long t2 = System.currentTimeMillis();
    System.out.println(Strings.substringBefore(Strings.substringAfterLast(visitor.getClass().getName(), '.'), '$') +
                       ": elapsed " + ((t2 - t1) / 1000L) + " seconds");
  }

  /**
   * Capping at Integer.MAX_VALUE - 8 keeps the array within sizes JVMs usually allow. The length
   * is taken before opening, so a file that grows meanwhile is cut at that length and one that
   * shrinks causes EOFException. A missing file reports length 0, but opening it then throws
   * FileNotFoundException.
   */
  @NotNull
  public static byte[] readFileBytes(@NotNull File file) throws IOException {
    final long length = file.length();
    if (length > Integer.MAX_VALUE - 8) {
      throw new IOException("File is too big: " + file.getAbsolutePath());
    }
    final byte[] bytes = readBytesOfLength(file, (int) length);
    if (bytes != null) return bytes;
    throw new IllegalStateException("Method must not return null");
  }
  
  /**
   * Reads exactly length bytes from the start of the file; any bytes after that are ignored, and
   * too few cause EOFException.
   */
  @NotNull
  public static byte[] readBytesOfLength(@NotNull File file, int length) throws IOException {
    final byte[] bytes = new byte[length];
    try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
      in.readFully(bytes);
    }
    if (bytes != null) return bytes;
    throw new IllegalStateException("Method must not return null");
  }


  /**
   * Decodes the whole file as UTF-8 via Strings.fromUtf8Bytes.
   */
  @NotNull
  public static String readFileText(@NotNull File file) throws IOException {
    final String s = Strings.fromUtf8Bytes(readFileBytes(file));
    if (s != null) return s;
    throw new IllegalStateException("Method must not return null");
  }

  /**
   * Any IOException, including a missing file or one that is too big, becomes null.
   */
  @Nullable
  public static String readFileTextOrNull(@NotNull File file) {
    try {
      return readFileText(file);
    } catch (IOException ignored) {}
    return null;
  }

  /**
   * On Windows each "\r\n" pair becomes "\n", while a lone "\r" is kept; this undoes
   * writePlatformText.
   */
  @NotNull
  public static String readFileTextNormalized(@NotNull File file) throws IOException {
    final String content = readFileText(file);
    final String s = Config.IS_WINDOWS ? Strings.replaceAll(content, "\r\n", "\n") : content;
    if (s != null) return s;
    throw new IllegalStateException("Method must not return null");
  }

  /**
   * Loops because one read may return fewer chars than asked for. It fills the whole array, or
   * throws EOFException if the reader ends first and leaves the part already read in buf. A
   * zero-length buf returns at once.
   */
  public static void readFully(@NotNull Reader in, @NotNull char[] buf) throws IOException {
    final int bufLen = buf.length;
    int start = 0;
    while (start < bufLen) {
      final int bytesRead = in.read(buf, start, bufLen - start);
      if (bytesRead < 0) {
        throw new EOFException();
      }
      start += bytesRead;
    }
  }

  /**
   * The same fill loop for bytes. A 10-byte buf from a stream that delivers 4 and then 6 bytes
   * takes two reads; if the stream ends after 4, EOFException is thrown.
   */
  public static void readFully(@NotNull InputStream in, @NotNull byte[] buf) throws IOException {
    final int bufLen = buf.length;
    int start = 0;
    while (start < bufLen) {
      final int bytesRead = in.read(buf, start, bufLen - start);
      if (bytesRead < 0) {
        throw new EOFException();
      }
      start += bytesRead;
    }
  }

  /**
   * Maps each byte to one char, so the length equals the file size. After masking with 0xff, bytes
   * 0 to 127 are kept and 128 to 255 become spaces.
   */
  @NotNull
  public static String readFileAsAscii(@NotNull File file) throws IOException {
    final byte[] bytes = readFileBytes(file);
    final StringBuilder sb = new StringBuilder(bytes.length);
    for (byte b : bytes) {
      final int uB = b & 0xff;
      sb.append(uB < 128 ? (char) uB : ' ');
    }
    final String s = sb.toString();
    if (s != null) return s;
    throw new IllegalStateException("Method must not return null");
  }

  /**
   * Truncates any existing file and replaces its content.
   */
  public static void writeBytes(@NotNull File file, @NotNull byte[] bytes) throws IOException {
    try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
      out.write(bytes);
    }
  }

  /**
   * Opens in append mode, which creates the file if it is absent.
   */
  public static void appendBytes(@NotNull File file, @NotNull byte[] bytes) throws IOException {
    try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file, true))) {
      out.write(bytes);
    }
  }

  public static void writeText(@NotNull File file, @NotNull String content) throws IOException {
    writeBytes(file, Strings.toUtf8Bytes(content));
  }

  public static void appendText(@NotNull File file, @NotNull String content) throws IOException {
    appendBytes(file, Strings.toUtf8Bytes(content));
  }

  /**
   * On Windows each "\n" is written as "\r\n", the reverse of readFileTextNormalized; elsewhere
   * the text is written as it is, encoded as UTF-8.
   */
  public static void writePlatformText(@NotNull File file, @NotNull String content) throws IOException {
    final String c = Config.IS_WINDOWS ? Strings.replaceAll(content, "\n", "\r\n") : content;
    writeText(file, c);
  }

  public static void appendPlatformText(@NotNull File file, @NotNull String content) throws IOException {
    final String c = Config.IS_WINDOWS ? Strings.replaceAll(content, "\n", "\r\n") : content;
    appendText(file, c);
  }

  /**
   * FileReader decodes with the platform default charset, unlike readFileText, which uses UTF-8.
   * Line terminators are dropped, and an empty file gives an empty array.
   */
  public static String[] readLines(@NotNull File file) throws IOException {
    final ArrayList<String> lines = new ArrayList<>();
    try (BufferedReader in = new BufferedReader(new FileReader(file))) {
      String line;
      while ((line = in.readLine()) != null) {
        lines.add(line);
      }
    }
    return ArrayUtils.toStringArray(lines);
  }

  /**
   * Closing the reader also closes the stream passed in. Decoding uses the default charset.
   */
  public static String[] readLinesFrom(InputStream ins) throws IOException {
    final ArrayList<String> lines = new ArrayList<>();
    try (BufferedReader in = new BufferedReader(new InputStreamReader(ins))) {
      String line;
      while ((line = in.readLine()) != null) {
        lines.add(line);
      }
    }
    return ArrayUtils.toStringArray(lines);
  }

  /**
   * Compares resolved paths, ignoring case on Windows, so "dir/../a.txt" and "a.txt" in the same
   * directory compare equal.
   */
  public static boolean isSameFile(@NotNull File f1, @NotNull File f2) {
    return Config.IS_WINDOWS
           ? canonicalOrAbsolutePath(f1).equalsIgnoreCase(canonicalOrAbsolutePath(f2))
           : canonicalOrAbsolutePath(f1).equals(canonicalOrAbsolutePath(f2));
  }

  /**
   * The result of delete is dropped, so a failed delete goes unnoticed.
   */
  public static void deleteFile(@NotNull File file) {
    file.delete();
  }

  public static void makeDirectories(@NotNull File file) {
    file.mkdirs();
  }

  /**
   * Children are deleted before leaveDirectory removes their directory, so each directory is empty
   * by then, and file itself is deleted last. Links to directories are deleted as links and not
   * followed. For a plain file, listFiles gives null and only the final delete runs.
   */
  public static void deleteRecursively(@NotNull File file) {
    walkTree(file, new FileUtils.FileVisitorAdapter() {
      @Override
      public void visitFile(@NotNull File file) {
        FileUtils.deleteFile(file);
      }

      @Override
      public void leaveDirectory(@NotNull File dir) {
        FileUtils.deleteFile(dir);
      }
    });
    deleteFile(file);
  }

  /**
   * Compares sizes first. It then reads the first file in 128 KiB chunks and uses readFully to
   * pull exactly as many bytes from the second, so short reads on either side still line up byte
   * for byte.
   */
  public static boolean contentsEqual(@NotNull String file1, @NotNull String file2) throws IOException {
    if (new File(file1).length() != new File(file2).length()) return false;
    try (InputStream one = new BufferedInputStream(new FileInputStream(file1))) {
      try (DataInputStream two = new DataInputStream(new BufferedInputStream(new FileInputStream(file2)))) {
        final byte[] buf1 = new byte[1024 * 128];
        final byte[] buf2 = new byte[buf1.length];
        int len;
        while ((len = one.read(buf1)) != -1) {
          two.readFully(buf2, 0, len);
          for (int i = 0; i < len; i++) if (buf1[i] != buf2[i]) return false;
        }
      }
    }
    return true;
  }

  /**
   * Replaces the null that listFiles returns for a non-directory or an I/O error with the shared
   * empty array.
   */
  @NotNull
  public static File[] listFilesNonNull(@NotNull File dir) {
    final File[] files = Defaults.firstNonNull(dir.listFiles(), EMPTY_FILES);
    if (files != null) return files;
    throw new IllegalStateException("Method must not return null");
  }

  /**
   * Rejects control characters below space and the characters \ / < > | " : ? *, which Windows
   * does not allow in names.
   */
  public static boolean isValidNameChar(char ch) {
    return ch >= ' ' && "\\/<>|\":?*".indexOf(ch) < 0;
  }

  /**
   * True when getCanonicalPath resolves without an IOException.
   */
  public static boolean isCanonicalizable(@NotNull File file) {
    try {
      file.getCanonicalPath();
      return true;
    } catch (IOException e) {
      return false;
    }
  }

  // NOTE: does not prevent duplication
  @NotNull
  public static String sanitizeFileName(@NotNull String s) {
    // Replaces each invalid char with '-', one for one, so the length is kept: "a:b?.txt" becomes
    // "a-b-.txt".
    final StringBuilder sb = new StringBuilder(s.length());
    for (int q = 0; q < s.length(); ++q) {
      char ch = s.charAt(q);
      if (isValidNameChar(ch)) sb.append(ch);
      else sb.append('-');
    }
    final String s2 = sb.toString();
    if (s2 != null) return s2;
    throw new IllegalStateException("Method must not return null");
  }

  /**
   * Taken from the java.io.tmpdir property; the directory is neither created nor checked here.
   */
  @NotNull
  public static File getTempDirectory() {
    return new File(SystemProps.JAVA_IO_TMPDIR.requireValue());
  }
  
  /**
   * Files.createTempDirectory adds a random part after prefix in the default temp location; the
   * directory is not removed automatically.
   */
  @NotNull
  public static File createTempDirectory(@NotNull String prefix) throws IOException {
    final File tmpDir = Files.createTempDirectory(prefix).toFile();
    if (tmpDir != null) return tmpDir;
    throw new IllegalStateException("Method must not return null");
  }

  /**
   * Tries "prefix1suffix" up to "prefix99suffix" in order, then random numbers until a name is
   * free. createNewFile is atomic, so a name already taken just moves the loop on, while an
   * IOException, such as a missing temp directory, ends it.
   */
  @NotNull
  public static File createTempFile(@NotNull String prefix, @NotNull String suffix) throws IOException {
    final File tmpDir = getTempDirectory();
    int serialNum = 1;
    final Random random = new Random();
    while (true) {
      final int q = serialNum < 100 ? serialNum : Math.abs(random.nextInt());
      final File out = new File(tmpDir, prefix + q + suffix);
      if (!out.createNewFile()) ++serialNum;
      else {
        if (out != null) return out;
        throw new IllegalStateException("Method must not return null");        
      }
    }
  } 
  
  /**
   * More accurate than File.canWrite() on Windows
   */
  @SuppressWarnings("unused")
  public static boolean isWritableDir(@NotNull File dir) {
    // On Windows a probe file is created and deleted in the directory, and failure to create it
    // gives false. If the probe works, or on other platforms, canWrite decides.
    if (Config.IS_WINDOWS && dir.isDirectory()) {
      try {
        deleteFile(File.createTempFile("yjp_chk_", ".tmp", dir));
      } catch (IOException ignored) { return false; }
    }
    return dir.canWrite();
  }
  
  /**
   * Moves each file under from to the same relative path under to, replacing existing files.
   * Emptied subdirectories of from are removed, but from itself is kept. Errors do not stop the
   * walk; they clear ok, so false means at least one entry was not moved or removed while others
   * may have moved.
   */
  public static boolean moveContents(@NotNull File from, @NotNull File to) {
    // Make sure that they are directories.
    if (!to.isDirectory()) {
      throw new IllegalArgumentException("Not a directory: " + to);
    }
    if (!from.isDirectory()) {
      throw new IllegalArgumentException("Not a directory: " + from);
    }

    final Path source = from.toPath();
    final Path target = to.toPath();

    // Held in a MutableBoolean because the anonymous visitor can only capture effectively final
    // locals.
    final MutableBoolean ok = new MutableBoolean(true);
    
    try {
      Files.walkFileTree(source, new SimpleFileVisitor<Path>() {
        @Override
        public FileVisitResult visitFileFailed(@NotNull Path file, @NotNull IOException exc) {
          ok.set(false);
          return FileVisitResult.CONTINUE;
        }

        @Override
        public FileVisitResult postVisitDirectory(@NotNull Path dir, @Nullable IOException exc) {
          if (exc != null) {
            ok.set(false);
          }
          else if (!dir.equals(source)) {
            try {
              Files.delete(dir);
            } catch (IOException e) {
              ok.set(false);
            }
          }
          return FileVisitResult.CONTINUE;
        }

        @Override
        public FileVisitResult preVisitDirectory(@NotNull Path dir, @NotNull BasicFileAttributes attrs) {
          final Path newDir = target.resolve(source.relativize(dir));
          final File newDirFile = newDir.toFile();
          try {
            if (!newDirFile.exists()) {
              Files.createDirectory(newDir);
            }
            else if (newDirFile.isFile()) {
              Files.delete(newDir);
              Files.createDirectory(newDir);
            }
          } catch (IOException e) {
            ok.set(false);
            return FileVisitResult.SKIP_SUBTREE;
          }
          return FileVisitResult.CONTINUE;
        }

        @Override
        public FileVisitResult visitFile(@NotNull Path file, @NotNull BasicFileAttributes attrs) {
          final Path newFile = target.resolve(source.relativize(file));
          if (newFile.toFile().isDirectory()) {
            ok.set(false);
            return FileVisitResult.CONTINUE;
          }
          try {
            Files.move(file, newFile, StandardCopyOption.REPLACE_EXISTING);
          } catch (IOException e) {
            ok.set(false);
          }
          return FileVisitResult.CONTINUE;
        }
      });
    } catch (IOException e) {
      // A failure of the walk itself also yields false.
      ok.set(false);
    }

    return ok.get();
  }
}

/*
 * Collects static helpers for file names, whole-file reading and writing, and directory walks.
 * Name and path comparisons branch on ProfilerConfig.isWindows: on Windows they ignore case, and
 * the newline helpers convert between "\n" and "\r\n". walkTree drives any FileVisitor depth-first
 * and checks isCancelled after each callback, and deleteRecursively pairs it with FileDeleter,
 * which calls back into deleteFile. Most text reading and writing goes through readFileBytes and
 * writeBytes with UTF-8 conversion, but readLines decodes with the reader's default charset. The
 * only static state is two constants.
 */
package com.alvero.util;

import com.alvero.ProfilerConfig;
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
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Random;

public final class FileUtils {
    
    public static void copyFile(File source, File target) throws IOException {
        if (source == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (target == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        // The target is opened, and so created or truncated, only after the source has opened; if
        // the source is missing, FileNotFoundException leaves the target untouched. Both streams
        // are closed in reverse order even when the copy throws.
        try (FileInputStream fis = new FileInputStream(source)) {
            try (FileOutputStream fos = new FileOutputStream(target)) {
                FileUtils2.copy(fis, fos);
            }
        }
    }
    
    public static byte[] readBytes(InputStream in) throws IOException {
        if (in == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        try (ByteArrayOutputStream os = new ByteArrayOutputStream()) {
            FileUtils2.copy(in, os);
            os.flush();
            return os.toByteArray();
        }
    }
    
    public static String canonicalPath(File file) {
        if (file == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // If getCanonicalPath throws, the absolute path is used instead; on Windows only this
        // fallback is lower-cased, while a successful canonical lookup keeps its case.
        try {
            String path = file.getCanonicalPath();
            if (path != null) {
                return path;
            }
        } catch (IOException e) {
            String path = file.getAbsolutePath();
            if (ProfilerConfig.isWindows) {
                path = path.toLowerCase();
            }
            if (path != null) {
                return path;
            }
        }
        throw new IllegalStateException("Method must not return null");
    }
    
    public static String canonicalDirPath(File file) {
        if (file == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        String path = canonicalPath(file);
        // Exactly one trailing separator is ensured: on Unix "/tmp" becomes "/tmp/", while the
        // root "/" already ends with it and is kept as is.
        String result = path.endsWith(File.separator) ? path : path + File.separator;
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }
    
    public static boolean fileNameEndsWith(File file, String ext) {
        if (file == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (ext == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        // Only the last path element is matched, so a parent directory named "x.zip" does not make
        // a file inside it match ".zip".
        return nameEndsWith(file.getName(), ext);
    }
    
    public static boolean nameEndsWith(String name, String ext) {
        if (name == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (ext == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        // On Windows the test goes through Strings.endsWithIgnoreCase; elsewhere String.endsWith
        // is exact, so "Dump.HPROF" does not end with ".hprof".
        if (ProfilerConfig.isWindows) {
            return Strings.endsWithIgnoreCase(name, ext);
        } else {
            return name.endsWith(ext);
        }
    }
    
    public static boolean fileNameEquals(File file, String fileName) {
        if (file == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (fileName == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        // On Windows "README" equals "readme"; on other systems it does not.
        if (ProfilerConfig.isWindows) {
            return file.getName().equalsIgnoreCase(fileName);
        } else {
            return file.getName().equals(fileName);
        }
    }
    
    public static boolean fileNameStartsWith(File file, String prefix) {
        if (file == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (prefix == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        String fileName = file.getName();
        // On Windows both the file name and the prefix are lower-cased.
        if (ProfilerConfig.isWindows) {
            return fileName.toLowerCase().startsWith(prefix.toLowerCase());
        } else {
            return fileName.startsWith(prefix);
        }
    }
    
    /**
     * Removes extension if present. If not, nothing happens.
     */
    public static String removeExtension(String fileName) {
        if (fileName == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Only the last dot counts: "a.tar.gz" gives "a.tar", ".bashrc" gives an empty string, and
        // a name without a dot comes back unchanged.
        int extPos = fileName.lastIndexOf('.');
        String result = extPos == -1 ? fileName : fileName.substring(0, extPos);
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }
    
    public static String padShortName(String name) {
        if (name == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Names shorter than three characters are padded with underscores to length three: ""
        // gives "___", "x" gives "x__" and "ab" gives "ab_". Longer names come back unchanged.
        int size = name.length();
        String result;
        if (size == 0) {
            result = "___";
            if (result != null) {
                return result;
            }
        } else if (size == 1) {
            result = name + "__";
            if (result != null) {
                return result;
            }
        } else if (size == 2) {
            result = name + "_";
            if (result != null) {
                return result;
            }
        } else {
            result = name;
            if (result != null) {
                return result;
            }
        }
        throw new IllegalStateException("Method must not return null");
    }
    
    public static String getExtension(String fileName) {
        if (fileName == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // The extension keeps its dot: "a.tar.gz" gives ".gz", "notes." gives ".", and a name with
        // no dot gives "".
        int extPos = fileName.lastIndexOf('.');
        String result = extPos == -1 ? "" : fileName.substring(extPos);
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }
    
    public static void makeExecutable(File newFile) {
        if (newFile == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (ProfilerConfig.isWindows) {
            Assertions.fail();
        }
        // The chmod mode "ugoa+x" adds the execute bit for owner, group and others.
        try {
            // The command runs in the file's parent directory and gets only the bare name, so
            // relative parents still resolve, and is waited for. Any failure to launch is ignored,
            // and the exit code is never checked.
            Runtime.getRuntime().exec(new String[]{"chmod", "ugoa+x", newFile.getName()}, null, newFile.getParentFile()).waitFor();
        } catch (Exception e) {}
    }
    
    public static boolean isHeapDumpName(String fileName) {
        if (fileName == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Both ".hprof" and ".bin" count as heap dump suffixes; on Windows both tests ignore case.
        return nameEndsWith(fileName, ".hprof") || nameEndsWith(fileName, ".bin");
    }
    
    public static boolean isSnapshotName(String fileName) {
        if (fileName == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        return nameEndsWith(fileName, ".snapshot");
    }
    
    public static boolean isHeapDumpFile(File file) {
        if (file == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // This delegates to isSnapshotOrHeapDumpName, so a ".snapshot" file also returns true, not
        // only ".hprof" and ".bin" files.
        return isSnapshotOrHeapDumpName(file.getName());
    }
    
    public static boolean isSnapshotOrHeapDumpName(String fileName) {
        if (fileName == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        return isSnapshotName(fileName) || isHeapDumpName(fileName);
    }
    
    public static boolean isCompressedSnapshot(File file) {
        if (file == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Only gzip names with a ".snapshot" or ".hprof" stem count; "x.bin.gz" or a bare ".gz"
        // name returns false.
        return fileNameEndsWith(file, ".snapshot.gz")
            || fileNameEndsWith(file, ".hprof.gz");
    }
    
    public static boolean isZipFile(File file) {
        if (file == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        return fileNameEndsWith(file, ".zip");
    }
    
    /**
     * Strip ".snapshot" extension at the end of a file name.
     * Does nothing if the name does not end with it.
     */
    public static String stripSnapshotSuffix(String name) {
        if (name == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        String result;
        // The suffix is cut by length, so on Windows "Run.SNAPSHOT" gives "Run" despite the case
        // difference. "run.snapshot.gz" does not end with the suffix and stays unchanged.
        if (nameEndsWith(name, ".snapshot")) {
            result = name.substring(0, name.length() - ".snapshot".length());
            if (result != null) {
                return result;
            }
        } else {
            result = name;
            if (result != null) {
                return result;
            }
        }
        throw new IllegalStateException("Method must not return null");
    }
    
    /**
     * Returns a path to the java executable under the java.home of the current VM.
     * On Windows, {@code windowed} selects javaw.exe instead of java.exe.
     */
    public static String javaExecutablePath(boolean windowed) {
        // The result is an absolute path under java.home and is not checked for existence.
        String relativePath = ProfilerConfig.isWindows ? (windowed ? "bin\\javaw.exe" : "bin\\java.exe") : "bin/java";
        return new File(System.getProperty("java.home"), relativePath).getAbsolutePath();
    }
    
    public static String expandHomeDir(String dir) {
        if (dir == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        String result;
        // Only a leading "~/" is expanded: "~/logs" becomes the user.home value plus "/logs",
        // while "~", "~user/logs" and "a/~/b" come back unchanged. A '/' joins the parts even on
        // Windows.
        if (dir.startsWith("~/")) {
            result = System.getProperty("user.home") + "/" + dir.substring(2);
            if (result != null) {
                return result;
            }
        } else {
            result = dir;
            if (result != null) {
                return result;
            }
        }
        throw new IllegalStateException("Method must not return null");
    }
    
    //---------------------------------------------------------------------------------------------
    
    public static void walkTree(File dir, FileVisitor visitor) {
        // Only entries below dir are reported; dir itself gets no enterDirectory or leaveDirectory
        // call, which is why deleteRecursively deletes the root separately.
        if (visitor.isCancelled()) {
            return;
        }
        // listFiles gives null when dir is not a directory or cannot be read, which silently ends
        // this level. Entries are visited in whatever order listFiles returns.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            // A link to a directory is visited as a file, not followed.
            if (f.isDirectory() && !Files.isSymbolicLink(f.toPath())) {
                visitor.enterDirectory(f);
                // A cancel raised inside enterDirectory returns here, so that directory gets no
                // leaveDirectory call. A cancel raised deeper still lets each entered directory's
                // leaveDirectory run as the recursion unwinds.
                if (visitor.isCancelled()) {
                    return;
                }
                walkTree(f, visitor);
                visitor.leaveDirectory(f);
                if (visitor.isCancelled()) {
                    return;
                }
            } else {
                visitor.visitFile(f);
                if (visitor.isCancelled()) {
                    return;
                }
            }
        }
    }
    
    public static void timedWalk(File root, FileVisitor visitor) {
        // Wall-clock time around walkTree is printed to standard output in whole seconds,
        // truncated: 2,999 ms prints 2 and 999 ms prints 0. The label is cut from the visitor's
        // class name with Strings helpers.
        long t1 = System.currentTimeMillis();
        walkTree(root, visitor);
        long t2 = System.currentTimeMillis();
        System.out.println(Strings.substringBefore(Strings.substringAfterLast(visitor.getClass().getName(), '.'), '$')
                + ": elapsed " + (t2 - t1) / 1000 + " seconds");
    }
    
    //---------------------------------------------------------------------------------------------
    
    public static byte[] readFileBytes(File file) throws IOException {
        if (file == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // A 3 GiB file (3,221,225,472 bytes) exceeds Integer.MAX_VALUE - 8 (2,147,483,639) and is
        // rejected, so the int cast below never truncates. File.length gives 0 for a missing file,
        // which therefore passes here and fails only when it is opened.
        long length = file.length();
        if (length > Integer.MAX_VALUE - 8) {
            throw new IOException("File is too big: " + file.getAbsolutePath());
        }
        byte[] buf = readBytesOfLength(file, (int) length);
        if (buf == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return buf;
    }
    
    public static byte[] readBytesOfLength(File file, int length) throws IOException {
        if (file == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // The array is sized before the file is opened, and a negative length throws
        // NegativeArraySizeException. readFully throws EOFException if the file holds fewer than
        // length bytes, and any bytes beyond length are left unread.
        byte[] buf = new byte[length];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(buf);
        }
        if (buf == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return buf;
    }
    
    public static String readFileText(File file) throws IOException {
        if (file == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Because the bytes come from readFileBytes, its size limit and missing-file behaviour
        // apply here too.
        String s = Strings.fromUtf8Bytes(readFileBytes(file));
        if (s == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return s;
    }
    
    public static String readFileTextOrNull(File file) {
        if (file == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Only IOException becomes null, which covers a missing file, an unreadable one and one
        // over the readFileBytes size limit; the null-argument check above still throws.
        try {
            return readFileText(file);
        } catch (IOException e) {
            return null;
        }
    }
    
    /**
     * On Windows, converts "\r\n" line separators to '\n'.
     */
    public static String readFileTextNormalized(File file) throws IOException {
        if (file == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        String s = readFileText(file);
        String result = ProfilerConfig.isWindows ? Strings.replaceAll(s, "\r\n", "\n") : s;
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }
    
    //---------------------------------------------------------------------------------------------
    
    public static void readFully(Reader reader, char[] buf) throws IOException {
        if (reader == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (buf == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        // read may return fewer chars than asked for, so the loop continues from offset total
        // until the buffer is full. End of stream first gives EOFException, an empty buffer
        // returns without reading, and the reader is not closed here.
        int total = 0, bufLength = buf.length;
        while (total < bufLength) {
            int n = reader.read(buf, total, bufLength - total);
            if (n < 0) {
                throw new EOFException();
            }
            total += n;
        }
    }
    
    public static void readFullyInto(InputStream is, byte[] buf) throws IOException {
        if (is == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (buf == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        // This is the same fill loop as readFully, applied to bytes: short reads continue at
        // offset total, end of stream gives EOFException, and the stream stays open.
        int total = 0, bufLength = buf.length;
        while (total < bufLength) {
            int n = is.read(buf, total, bufLength - total);
            if (n < 0) {
                throw new EOFException();
            }
            total += n;
        }
    }
    
    //---------------------------------------------------------------------------------------------
    
    public static String readAsciiString(File file) throws IOException {
        if (file == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        byte[] buf = readFileBytes(file);
        StringBuilder sb = new StringBuilder(buf.length);
        for (byte b : buf) {
            // Masking with 0xFF maps the signed byte to 0..255, so byte -61 becomes 195 and, being
            // 128 or more, is written as a space. Each byte yields exactly one char, so the string
            // length equals the file length.
            int ch = b & 0xFF;
            sb.append(ch < 128 ? (char) ch : ' ');
        }
        String s = sb.toString();
        if (s == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return s;
    }
    
    public static void writeBytes(File file, byte[] data) throws IOException {
        if (file == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (data == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        // Without the append flag the file is created or truncated; closing the buffered stream at
        // the end of the try block flushes the remaining bytes to the file.
        try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
            out.write(data);
        }
    }
    
    public static void appendBytes(File file, byte[] data) throws IOException {
        if (file == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (data == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        // The true flag opens the file in append mode and creates it if it is missing.
        try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file, true))) {
            out.write(data);
        }
    }
    
    public static void writeText(File file, String data) throws IOException {
        if (file == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (data == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        // The text is encoded through Strings.toUtf8Bytes and then replaces the file's contents;
        // appendText does the same onto the end of the file.
        writeBytes(file, Strings.toUtf8Bytes(data));
    }
    
    public static void appendText(File file, String data) throws IOException {
        if (file == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (data == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        appendBytes(file, Strings.toUtf8Bytes(data));
    }
    
    public static void writeTextPlatformNewlines(File file, String data) throws IOException {
        if (file == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (data == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        // On Windows each "\n" becomes "\r\n" before encoding, so "a\nb" is written as "a\r\nb";
        // elsewhere the data is written as is.
        writeText(file, ProfilerConfig.isWindows ? Strings.replaceAll(data, "\n", "\r\n") : data);
    }
    
    public static void appendTextPlatformNewlines(File file, String data) throws IOException {
        if (file == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (data == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        appendText(file, ProfilerConfig.isWindows ? Strings.replaceAll(data, "\n", "\r\n") : data);
    }
    
    //---------------------------------------------------------------------------------------------
    
    public static String[] readLines(File file) throws IOException {
        if (file == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        ArrayList<String> lines = new ArrayList<>();
        String line;
        // FileReader decodes with the JVM default charset, not the UTF-8 used by readFileText.
        // readLine strips "\n", "\r" and "\r\n", and a final terminator adds no extra empty line.
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        }
        return ArrayUtils.toStringArray(lines);
    }
    
    public static String[] readLines(InputStream inputStream) throws IOException {
        ArrayList<String> lines = new ArrayList<>();
        String line;
        // The try block closes the caller's stream through the reader wrapper, so the stream
        // cannot be reused after this call. No null check is made on inputStream.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        }
        return ArrayUtils.toStringArray(lines);
    }
    
    public static boolean isSameCanonicalPath(File f1, File f2) {
        if (f1 == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (f2 == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        // Both paths go through canonicalPath first, so ".." segments are resolved before
        // comparing; on Windows "C:\Tmp" and "c:\tmp" match.
        if (ProfilerConfig.isWindows) {
            return canonicalPath(f1).equalsIgnoreCase(canonicalPath(f2));
        } else {
            return canonicalPath(f1).equals(canonicalPath(f2));
        }
    }
    
    public static void deleteFile(File file) {
        if (file == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // The boolean result of delete is dropped, so a failed deletion, such as an attempt on a
        // non-empty directory, passes silently.
        file.delete();
    }
    
    public static void createDirectories(File dir) {
        if (dir == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // The result of mkdirs is dropped as well, so a directory that already exists and a failed
        // creation both return quietly.
        dir.mkdirs();
    }
    
    public static void deleteRecursively(File dir) {
        if (dir == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // FileDeleter empties each subdirectory before deleting it, so dir has no children left by
        // the time it is deleted here. If dir is a plain file, listFiles gives null, the walk does
        // nothing, and the file itself is deleted.
        walkTree(dir, new FileDeleter());
        deleteFile(dir);
    }
    
    public static boolean filesEqual(String f1, String f2) throws IOException {
        if (f1 == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (f2 == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        // Files of different length give false without opening either file. File.length gives 0
        // for missing files, so two missing paths reach the open calls and throw
        // FileNotFoundException.
        if (new File(f1).length() != new File(f2).length()) {
            return false;
        }
        try (InputStream is1 = new BufferedInputStream(new FileInputStream(f1))) {
            try (DataInputStream is2 = new DataInputStream(new BufferedInputStream(new FileInputStream(f2)))) {
                byte[] buf1 = new byte[128 * 1024];
                byte[] buf2 = new byte[buf1.length];
                int count;
                // Each chunk read from the first file may be short; readFully takes exactly the
                // same count from the second, which keeps both offsets aligned. If the second file
                // runs out early, readFully throws EOFException.
                while ((count = is1.read(buf1)) != -1) {
                    is2.readFully(buf2, 0, count);
                    for (int i = 0; i < count; i++) {
                        if (buf1[i] != buf2[i]) {
                            return false;
                        }
                    }
                }
                return true;
            }
        }
    }
    
    /**
     * A zero-length array has no elements to change, so one instance serves every listChildren
     * call.
     */
    private static final File[] EMPTY_FILES = new File[0];
    
    public static File[] listChildren(File dir) {
        if (dir == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // listFiles gives null for a non-directory or on an I/O error; that case yields
        // EMPTY_FILES, so callers can loop over the result without a null check.
        File[] files = Defaults.firstNonNull(dir.listFiles(), EMPTY_FILES);
        if (files == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return files;
    }
    
    public static boolean isValidFileNameChar(char c) {
        // Characters below the space (code points 0 to 31) fail, as does any of the nine
        // characters in BAD_FILENAME_CHARS; a space or '.' passes.
        return c >= ' ' && !(BAD_FILENAME_CHARS.indexOf(c) >= 0);
    }
    
    /**
     * This is a compile-time constant, so its use in isValidFileNameChar above does not depend on
     * the order in which fields are initialized.
     */
    private static final String BAD_FILENAME_CHARS = "\\/<>|\":?*";
    
    public static boolean canBeCanonicalized(File f) {
        if (f == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Only whether getCanonicalPath throws matters; the path itself is discarded.
        try {
            f.getCanonicalPath();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
    
    public static Character firstInvalidChar(String fileName) {
        if (fileName == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // The first failing char is returned boxed, so "a:b?" gives ':'. Null means every char
        // passes, which is also the result for an empty name.
        for (int i = 0; i < fileName.length(); i++) {
            char c = fileName.charAt(i);
            if (!isValidFileNameChar(c))
                return c;
        }
        return null;
    }
    
    public static String sanitizeFileName(String fileName) {
        if (fileName == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Each invalid char becomes '-', so the length is kept: "a:b*c" gives "a-b-c".
        StringBuilder sb = new StringBuilder(fileName.length());
        for (int i = 0; i < fileName.length(); i++) {
            char c = fileName.charAt(i);
            if (isValidFileNameChar(c)) {
                sb.append(c);
            } else {
                sb.append('-');
            }
        }
        String s = sb.toString();
        if (s == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return s;
    }
    
    public static File createTempFile(String prefix, String suffix) throws IOException {
        if (prefix == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (suffix == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        File tmp = new File(System.getProperty("java.io.tmpdir"));
        Random rnd = new Random();
        int i = 1;
        while (true) {
            // Names are tried in java.io.tmpdir as prefix, number and suffix: "dump1.tmp",
            // "dump2.tmp" and so on up to 99, then random numbers. createNewFile creates the file
            // only if the name is free, so an existing file is never reused.
            int tmp_number = i < 100 ? i : Math.abs(rnd.nextInt());
            File f = new File(tmp, prefix + tmp_number + suffix);
            if (f.createNewFile()) {
                if (f == null) {
                    throw new IllegalStateException("Method must not return null");
                }
                return f;
            }
            i++;
        }
    }
    
    public static boolean canWriteTo(File dir) {
        if (dir == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // On Windows a directory must also accept the creation and deletion of a probe file, and
        // an IOException there gives false before canWrite is asked. Other systems, and Windows
        // paths that are not directories, rely on canWrite alone.
        if (ProfilerConfig.isWindows && dir.isDirectory()) {
            try {
                File f = File.createTempFile("yjp_chk_", ".tmp", dir);
                deleteFile(f);
            } catch (IOException e) {
                return false;
            }
        }
        return dir.canWrite();
    }
}

/*
 * Chooses a scratch directory once and caches it in a static field, then creates and lists files
 * inside it. Both createTempFile and listTempFiles get the directory through getTempDir.
 */
package com.alvero.files;

import com.alvero.util.Defaults;
import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.alvero.Config;

public final class TempFiles {

    public static final String IDE_DIR_NAME = ".yjp_ide";
    public static final String UI_DIR_PREFIX = ".yjp_ui_20161012_";

    /**
     * Set on the first getTempDir call that finds a non-null directory, and never reset afterward.
     */
    private static File cachedDir;

    /**
     * The file name is the prefix followed by the number, so "log" and 3 give "log3". An existing
     * file is reused because createNewFile just returns false, and any exception produces null.
     */
    public static @Nullable File createTempFile(@NotNull String prefix, int suffix) {
        if (prefix == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        try {
            File result = new File(getTempDir(), prefix + suffix);
            result.createNewFile();
            result.deleteOnExit();
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    public static File[] listTempFiles(final String prefix) {
        // listFiles returns null when the directory cannot be read, and that case ends in an empty
        // array.
        File[] files = getTempDir().listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isFile() && file.getName().startsWith(prefix);
            }
        });
        Collection<File> result = new ArrayList<File>();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    result.add(file);
                }
            }
        }
        return result.toArray(new File[0]);
    }

    public static @NotNull File getTempDir() {
        if (cachedDir == null) {
            // prefer a writable /tmp outside Windows, else fall back to the settings directory
            File preferredDir = null;
            if (!Config.IS_WINDOWS) {
                File tmpD = new File("/tmp");
                if (tmpD.isDirectory() && tmpD.canWrite()) {
                    preferredDir = tmpD;
                }
            }
            cachedDir = Defaults.firstNonNull(preferredDir, Config.settingsDir);
        }

        File dir = cachedDir;
        // If no directory was found, cachedDir stays null, so the next call tries again before
        // this throws.
        if (dir == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return dir;
    }
}

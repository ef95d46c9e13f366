/*
 * Keeps settings for an IDE integration: agent library paths for 32-bit and 64-bit, plugin name
 * and version, profiler directory, and whether to ask the user for bitness. They persist as
 * key=value lines in ide2019_2.txt under the .yjp directory. load parses that file into an
 * instance or returns null, and save writes all six entries back under the keys load reads.
 * shouldAskForBitness gets the stored flag through load and caches it for the rest of the process.
 */
package com.alvero.ide;

import com.alvero.ProfilerConfig;
import com.alvero.util.FileUtils;
import com.alvero.util.Strings;
import com.alvero.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public final class IdeSettings {

    public static final File ide2019File = new File(ProfilerConfig.yjpConfigDir, "ide2019_2.txt");
    public static final File[] legacyIdeFiles = new File[]{
        new File(ProfilerConfig.yjpConfigDir, "ide2014.txt"),
        new File(ProfilerConfig.yjpConfigDir, "ide2019_1.txt"),
    };

    private static final String agent32Key = "agent-32";
    private static final String agent64Key = "agent-64";
    private static final String pluginIdeKey = "plugin-ide";
    private static final String pluginVersionKey = "plugin-version";
    private static final String profilerDirKey = "profiler-dir";
    private static final String askBitnessKey = "should-ask-for-bitness";

    private final String agent32Path;
    private final String agent64Path;
    public final String pluginIde;
    public final String pluginVersion;
    public final String profilerDir;
    private final boolean askBitnessFlag;

    /**
     * Null until shouldAskForBitness first computes an answer. After that the cached value is
     * returned, so later edits to the file are not seen in this process.
     */
    private static Boolean cachedShouldAsk;

    /**
     * All five strings must be non-null, which lets getAgentPath and save use the fields without
     * further checks.
     */
    public IdeSettings(String agent32Path, String agent64Path, String pluginIde, String pluginVersion, String profilerDir, boolean askBitnessFlag) {
        if (agent32Path == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (agent64Path == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (pluginIde == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        if (pluginVersion == null) {
            throw new IllegalArgumentException("Parameter 4 must not be null");
        }
        if (profilerDir == null) {
            throw new IllegalArgumentException("Parameter 5 must not be null");
        }
        this.agent32Path = agent32Path;
        this.agent64Path = agent64Path;
        this.pluginIde = pluginIde;
        this.pluginVersion = pluginVersion;
        this.profilerDir = profilerDir;
        this.askBitnessFlag = askBitnessFlag;
    }

    public String getAgentPath(boolean is64bit) {
        String result = is64bit ? agent64Path : agent32Path;
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    public static boolean shouldAskForBitness() {
        // On Mac OS X the answer is always false, and neither the cache nor the file is consulted.
        if (ProfilerConfig.isMacOs) {
            return false;
        }

        if (cachedShouldAsk != null) {
            return cachedShouldAsk.booleanValue();
        }

        boolean result;
        IdeSettings ideSettings = null;

        // Any exception from load counts as having no settings, which gives true.
        try {
            ideSettings = load();
        } catch (Exception e) {
        }

        if (ideSettings != null) {
            result = ideSettings.askBitnessFlag;
        } else {
            result = true;
        }

        // The default true is cached too, so a file written later in the same run does not change
        // the answer.
        cachedShouldAsk = result;

        return result;
    }

    public static IdeSettings load() {
        try {
            String content = FileUtils.readFileTextNormalized(ide2019File);

            HashMap<String, String> config = new HashMap<String, String>();

            // Lines are trimmed before the # test, so an indented comment line is skipped as well.
            for (String lineUntrimmed : content.split("\n")) {
                String line = lineUntrimmed.trim();
                if (!line.startsWith("#")) {
                    Utils.parseAssignment(config, line);
                }
            }

            String agent32 = config.get(agent32Key);
            String agent64 = config.get(agent64Key);
            String pluginIde = config.get(pluginIdeKey);
            String pluginVersion = config.get(pluginVersionKey);
            String profilerDir = config.get(profilerDirKey);
            // Only the exact value true enables asking; a missing key or any other text gives
            // false. In contrast, shouldAskForBitness defaults to true, but only when no settings
            // load at all.
            boolean askBitness = "true".equals(config.get(askBitnessKey));

            // Both agent paths and profiler-dir are required, and a missing one makes the whole
            // load return null. The plugin fields may be missing and go through
            // Strings.emptyIfNull instead.
            if (agent32 == null || agent64 == null) {
                return null;
            }

            if (profilerDir == null) {
                return null;
            }

            return new IdeSettings(agent32, agent64, Strings.emptyIfNull(pluginIde), Strings.emptyIfNull(pluginVersion), profilerDir, askBitness);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The entries are written in a fixed order, each ending in \n, with askBitnessFlag as true or
     * false so that load reads it back unchanged.
     */
    public void save() throws IOException {
        StringBuilder content = new StringBuilder();

        appendEntry(content, agent32Key, agent32Path);
        appendEntry(content, agent64Key, agent64Path);
        appendEntry(content, pluginIdeKey, pluginIde);
        appendEntry(content, pluginVersionKey, pluginVersion);
        appendEntry(content, profilerDirKey, profilerDir);
        appendEntry(content, askBitnessKey, Boolean.toString(askBitnessFlag));

        FileUtils.writeTextPlatformNewlines(ide2019File, content.toString());
    }

    private void appendEntry(StringBuilder content, String key, String value) {
        if (content == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (key == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        // A null value is rejected rather than written as the text null.
        if (value == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        content.append(key).append('=').append(value).append('\n');
    }
}

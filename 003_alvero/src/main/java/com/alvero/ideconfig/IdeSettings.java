/*
 * Holds the IDE-side profiler settings (agent library paths for 32-bit and 64-bit JVMs, the plugin
 * IDE name and version, the profiler directory, and whether to ask the user about bitness) and
 * stores them as key=value lines in configFile. save writes each field under its KEY_ constant,
 * and load parses the same keys back, so a saved instance reloads with equal values.
 * isBitnessChoiceNeeded calls load at most once per run and caches its answer in a static field.
 */
package com.alvero.ideconfig;

import com.alvero.util.Strings;
import com.alvero.util.Utils;
import com.alvero.Config;
import com.alvero.files.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Values used for IDE connectivity
 */
@SuppressWarnings("SpellCheckingInspection")
public final class IdeSettings {
    /**
     * The agent paths are private; callers reach them only through getAgentPath, which picks one
     * by bitness.
     */
    @NotNull private final String agent32Path;
    @NotNull private final String agent64Path;

    @NotNull public final String pluginIde;
    @NotNull public final String pluginVersion;

    @NotNull public final String profilerDir;
    public final boolean shouldAskForBitness;

    public IdeSettings(@NotNull final String agent32Path,
                       @NotNull final String agent64Path,
                       @NotNull final String pluginIde,
                       @NotNull final String pluginVersion,
                       @NotNull final String profilerDir,
                       final boolean shouldAskForBitness) {
        this.agent32Path = agent32Path;
        this.agent64Path = agent64Path;
        this.pluginIde = pluginIde;
        this.pluginVersion = pluginVersion;
        this.profilerDir = profilerDir;
        this.shouldAskForBitness = shouldAskForBitness;
    }

    /**
     * true selects the 64-bit path and false the 32-bit one.
     */
    @NotNull
    public String getAgentPath(final boolean is64Bit) {
        return is64Bit ? agent64Path : agent32Path;
    }


    // java-related

    private static Boolean bitnessChoiceCache;
    /**
     * Returns false at once when Config.NO_BITNESS_CHOICE is set, without touching the cache.
     * Otherwise the first call reads the file, and every later call returns that same answer even
     * if the file changes afterwards.
     */
    public static boolean isBitnessChoiceNeeded() {
        if (Config.NO_BITNESS_CHOICE) {
            return false;
        }
        if (bitnessChoiceCache != null) {
            return bitnessChoiceCache;
        }

        IdeSettings s = null;
        try {
            s = load();
        } catch (Exception ignored) {}

        // A file that is missing, unreadable or lacks required keys yields null, and null counts
        // as needing a choice. Only a loaded file whose should-ask-for-bitness value is not "true"
        // turns the question off.
        final boolean result = s == null || s.shouldAskForBitness;
        bitnessChoiceCache = result;
        return result;
    }


    // persistence

    @Nullable
    public static IdeSettings load() {
        // Returns null when the file cannot be read or when agent-32, agent-64 or profiler-dir is
        // absent. The plugin IDE name and version default to empty strings. The bitness flag is
        // true only for the exact text "true", so "TRUE" reads as false.
        try {
            String s = FileUtils.readFileTextNormalized(configFile);
            HashMap<String, String> map = new HashMap<>();
            // Each line is trimmed before the comment check, so indented lines starting with # are
            // skipped too. Every other line goes to Utils.parseAssignment, which fills the map.
            for (String line: s.split("\n")) {
                line = line.trim();
                if (!line.startsWith("#")) {  //comment
                    Utils.parseAssignment(map, line);
                }
            }
            final String ag32 = map.get(KEY_AGENT_32);
            final String ag64 = map.get(KEY_AGENT_64);
            final String pluginIde = map.get(KEY_PLUGIN_IDE);
            final String pluginVer = map.get(KEY_PLUGIN_VERSION);
            final String profDir = map.get(KEY_PROFILER_DIR);
            final String askingStr = map.get(KEY_SHOULD_ASK_FOR_BITNESS);
            final boolean askingBool = "true".equals(askingStr);
            if (ag32 == null || ag64 == null || profDir == null) {
                return null;
            }
            return new IdeSettings(ag32, ag64, Strings.emptyIfNull(pluginIde), Strings.emptyIfNull(pluginVer), profDir, askingBool);
        } catch (IOException ignored) {}

        return null;
    }

    /**
     * Writes the six keys in a fixed order, one key=value per line; load does not depend on that
     * order. Unlike load, this method passes IOException on to the caller.
     */
    public void save() throws IOException {
        final StringBuilder sb = new StringBuilder();
        appendLine(sb, KEY_AGENT_32, agent32Path);
        appendLine(sb, KEY_AGENT_64, agent64Path);
        appendLine(sb, KEY_PLUGIN_IDE, pluginIde);
        appendLine(sb, KEY_PLUGIN_VERSION, pluginVersion);
        appendLine(sb, KEY_PROFILER_DIR, profilerDir);
        appendLine(sb, KEY_SHOULD_ASK_FOR_BITNESS, Boolean.toString(shouldAskForBitness));

        FileUtils.writePlatformText(configFile, sb.toString());
    }

    private void appendLine(@NotNull final StringBuilder sb, @NotNull final String key, @NotNull final String value) {
        sb.append(key).append('=').append(value).append('\n');
    }


    // private

    private static final String KEY_AGENT_32 = "agent-32";
    private static final String KEY_AGENT_64 = "agent-64";
    private static final String KEY_PLUGIN_IDE = "plugin-ide";
    private static final String KEY_PLUGIN_VERSION = "plugin-version";
    private static final String KEY_PROFILER_DIR = "profiler-dir";
    private static final String KEY_SHOULD_ASK_FOR_BITNESS = "should-ask-for-bitness";

    /**
     * This is the only file that load and save use.
     */
    @NotNull public static final File configFile = new File(Config.settingsDir, "ide2020_7.txt");

    /**
     * These are older settings file locations in the same directory; nothing in this class reads
     * or writes them.
     */
    @NotNull
    public static final File[] legacyConfigFiles = new File[]{
            new File(Config.settingsDir, "ide2014.txt"),
            new File(Config.settingsDir, "ide2019_1.txt"),
            new File(Config.settingsDir, "ide2019_2.txt"),
    };
}

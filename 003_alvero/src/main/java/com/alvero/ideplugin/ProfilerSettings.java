/*
 * Holds the plugin's profiler startup settings: CPU mode flags, whether to open the UI, a forced
 * bitness and free-form agent options. It converts them to and from a Java properties string. The
 * constructor parses such a string and falls back to the field defaults for anything absent or
 * malformed. toPropertiesString writes back only the values that differ from a fresh default
 * instance, except the options, which it always writes. diffFromDefaults and the is* helpers read
 * the same state, decoding startupFlags through ProfilingFlags.
 */
package com.alvero.ideplugin;

import com.alvero.process.Bitness;
import com.alvero.util.Strings;
import com.alvero.ideconfig.IdeSettings;
import com.alvero.protocol.ProfilingFlags;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** NOT thread-safe. */
public final class ProfilerSettings {
    /**
     * Defaults: CPU sampling, UI launch on, and "onexit=snapshot" as the only extra option.
     * toPropertiesString compares against a fresh instance, so changing any of these changes what
     * is stored.
     */
    public long startupFlags = ProfilingFlags.CPU_SAMPLING_MODE;
    public boolean launchUi = true;
    /**
     * Has no initializer. The constructor always sets it, and UNKNOWN means no bitness is forced.
     */
    @NotNull
    public Bitness bitness;

    @NotNull
    private String additionalOptions = "onexit=snapshot";

    public ProfilerSettings() {
        // Null skips parsing, so this gives pure defaults. toPropertiesString and diffFromDefaults
        // build their baseline from this constructor.
        this(null);
    }

    /**
     * Null or empty input gives the defaults. Malformed values fall back too: a non-numeric
     * startup keeps CPU sampling, and any launch-ui other than "true" means false.
     */
    public ProfilerSettings(@Nullable final String propertiesString) {
        final Properties properties = new Properties();

        if (propertiesString != null) {
            try {
                properties.load(new ByteArrayInputStream(Strings.toUtf8Bytes(propertiesString)));
            }
            catch (IOException e) {
                // The IOException is rethrown unchecked, so the constructor needs no throws
                // clause.
                throw new RuntimeException(e);
            }
        }

        try {
            final String startup = properties.getProperty("startup");
            if (startup != null) {
                startupFlags = Long.parseLong(startup);
            }
        }
        catch (Exception ignore) {
        }

        {
            final String launchUiStr = properties.getProperty("launch-ui");
            if (launchUiStr != null) {
                launchUi = "true".equals(launchUiStr);
            }
        }

        {
            final String forceBitness = properties.getProperty("force-bitness");
            // Only the exact strings "32" and "64" force a bitness. Anything else, including a
            // missing key, gives UNKNOWN.
            if ("32".equals(forceBitness)) {
                bitness = Bitness._32;
            }
            else if ("64".equals(forceBitness)) {
                bitness = Bitness._64;
            }
            else {
                bitness = Bitness.UNKNOWN;
            }
        }

        {
            final String additionalOptions2 = properties.getProperty("additional-options2");
            // When additional-options2 is present, even as an empty string, it replaces the
            // default options outright.
            if (additionalOptions2 != null) {
                additionalOptions = additionalOptions2;
            }
            else {
                final String additionalOptions = properties.getProperty("additional-options");
                // Otherwise a non-empty additional-options value is appended to the default
                // instead of replacing it: "additional-options=x" gives "onexit=snapshot,x".
                if (additionalOptions != null && !additionalOptions.isEmpty()) {
                    this.additionalOptions += "," + additionalOptions;
                }
            }
        }
    }

    @NotNull
    public String getAdditionalOptions() {
        return additionalOptions;
    }

    /**
     * Splits on commas, trims each option and joins them again; " a , b" becomes "a,b". Whether
     * empty items are dropped depends on Strings.appendCommaSeparated.
     */
    public void setAdditionalOptions(@NotNull final String value) {
        final StringBuilder additionalOptionsBuilder = new StringBuilder();
        // trim whitespace around each option
        for (String option : value.split(",")) {
            Strings.appendCommaSeparated(additionalOptionsBuilder, option.trim());
        }
        this.additionalOptions = additionalOptionsBuilder.toString();
    }

    public void ensureDelayOption() {
        final String additional = getAdditionalOptions();
        // Adds delay=10000 only when "delay=" appears nowhere in the options. The result passes
        // through setAdditionalOptions, so its spacing is normalized.
        if (!additional.contains("delay=")) {
            setAdditionalOptions(additional + ",delay=10000");
        }
    }

    @NotNull
    public String toPropertiesString() {
        final Properties properties = new Properties();
        // A fresh instance supplies the baseline, and only fields that differ from it get a key.
        final ProfilerSettings defaults = new ProfilerSettings();

        if (defaults.startupFlags != startupFlags) {
            properties.setProperty("startup", Long.toString(startupFlags));
        }
        if (defaults.launchUi != launchUi) {
            properties.setProperty("launch-ui", Boolean.toString(launchUi));
        }
        // The default bitness is UNKNOWN, so a difference normally means 32 or 64. Any other
        // Bitness value here throws.
        if (defaults.bitness != bitness) {
            if (bitness == Bitness._32) {
                properties.setProperty("force-bitness", "32");
            }
            else if (bitness == Bitness._64) {
                properties.setProperty("force-bitness", "64");
            }
            else {
                throw new RuntimeException(bitness + "");
            }
        }
        // Always written, so that loading restores exactly these options, even when they are
        // empty, instead of the default ones.
        properties.setProperty("additional-options2", additionalOptions);

        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // Properties.store writes a timestamp comment line even when the comment is null. The
            // code below strips that line so that equal settings give equal strings, which
            // diffFromDefaults relies on.
            properties.store(out, null);
        }
        catch (IOException e) {
            throw new RuntimeException(e);
        }
        try {
            String result = out.toString(Strings.UTF8.name());

            // remove timestamp
            if (result.startsWith("#")) {
                // Skips the characters of the first line and then every line-break character after
                // it. For example "#<timestamp>\r\nlaunch-ui=false\r\n" becomes
                // "launch-ui=false\r\n".
                int p = 1;
                while (result.charAt(p) != '\n' && result.charAt(p) != '\r') {
                    p++;
                }
                while (p < result.length() && (result.charAt(p) == '\n' || result.charAt(p) == '\r')) {
                    p++;
                }
                result = result.substring(p);
            }

            return result;
        }
        catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    @Nullable
    public String diffFromDefaults() {
        // Both strings are trimmed before comparing. Null means the settings equal the defaults;
        // otherwise the non-default properties text is returned.
        final String str = toPropertiesString().trim();
        final String defaultStr = new ProfilerSettings().toPropertiesString().trim();
        return str.equals(defaultStr) ? null : str;
    }

    public boolean isCpuProfiling() { return ProfilingFlags.isCpuProfiling(startupFlags); }

    public boolean isTracing() { return ProfilingFlags.isCpuTracingEnabled(startupFlags); }

    public boolean isAsyncSampling() { return ProfilingFlags.isAsyncSampling(startupFlags); }

    public boolean isCallCounting() { return ProfilingFlags.isCpuCallCountingEnabled(startupFlags); }

    public boolean isBitnessAutoDetected() {
        // True only when no bitness is forced and IdeSettings says a bitness choice applies.
        return bitness == Bitness.UNKNOWN && IdeSettings.isBitnessChoiceNeeded();
    }
}

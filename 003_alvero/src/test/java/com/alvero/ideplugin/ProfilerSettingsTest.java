/*
 * Checks that profiler settings keep their values through a write to their properties text and a
 * read back, that default values stay out of that text except for the options, and how the two
 * option keys and the delay option combine.
 */
package com.alvero.ideplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alvero.process.Bitness;
import org.junit.Test;

public class ProfilerSettingsTest {
  @Test
  public void roundTripsThroughThePropertiesString() {
    ProfilerSettings settings = new ProfilerSettings("startup=12\nlaunch-ui=false\nforce-bitness=32\nadditional-options2=onexit=snapshot,delay=1");
    String stored = settings.toPropertiesString();
    // The written text must begin with a key, not with a comment line.
    assertFalse(stored.startsWith("#"));
    ProfilerSettings loaded = new ProfilerSettings(stored);
    assertEquals(12L, loaded.startupFlags);
    assertFalse(loaded.launchUi);
    assertEquals(Bitness._32, loaded.bitness);
    assertEquals("onexit=snapshot,delay=1", loaded.getAdditionalOptions());
    // Writing the loaded settings again must give the same text, so a second round trip changes
    // nothing.
    assertEquals(stored, loaded.toPropertiesString());

    // Defaults are not written, except the options.
    assertEquals("additional-options2=onexit\\=snapshot" + System.lineSeparator(), new ProfilerSettings().toPropertiesString());
    // The older key is appended to the default options; the newer one replaces them.
    assertEquals("onexit=snapshot,a=1", new ProfilerSettings("additional-options=a=1").getAdditionalOptions());
    settings = new ProfilerSettings("additional-options2=a , b");
    // The spaces around the comma are dropped and, as the options name no delay, delay=10000 is
    // appended after the existing options.
    settings.ensureDelayOption();
    assertEquals("a,b,delay=10000", settings.getAdditionalOptions());
  }
}

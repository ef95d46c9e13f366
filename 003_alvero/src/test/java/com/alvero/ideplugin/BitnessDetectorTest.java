package com.alvero.ideplugin;

import static org.junit.Assert.assertEquals;

import com.alvero.process.Bitness;
import org.junit.Test;

public class BitnessDetectorTest {
  @Test
  public void detectsThisJdkAs64BitAndKeepsAUserChoice() throws Exception {
    // A settings file written with askForBitness true, so detection is allowed to choose.
    TestInstallation.install(true);
    ProfilerSettings settings = new ProfilerSettings();
    BitnessDetector.detect(settings, System.getProperty("java.home"));
    // The test expects this running JDK to be detected as 64-bit.
    assertEquals(Bitness._64, settings.bitness);

    // A bitness the user forced is kept, not replaced by detection.
    settings = new ProfilerSettings("force-bitness=32");
    BitnessDetector.detect(settings, System.getProperty("java.home"));
    assertEquals(Bitness._32, settings.bitness);
  }
}

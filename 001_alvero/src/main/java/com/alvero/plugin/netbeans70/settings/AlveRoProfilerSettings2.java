/*
 * Keeps the profiler options as a single string under one key in the module's NetBeans
 * preferences, returning "" when nothing is stored.
 */
package com.alvero.plugin.netbeans70.settings;

import java.util.prefs.Preferences;

import org.openide.util.NbPreferences;

public final class AlveRoProfilerSettings2 {

  private static final String PROP_OPTIONS = "externalizedOptions";


  private static Preferences preferences() {
    return NbPreferences.forModule(AlveRoProfilerSettings2.class);
  }

  public static String getExternalizedOptions() {
    return preferences().get(PROP_OPTIONS, "");
  }

  public static void setExternalizedOptions(String options) {
    preferences().put(PROP_OPTIONS, options);
  }


}

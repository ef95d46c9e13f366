/*
 * Looks up configuration values, trying JVM system properties first and then definitions loaded
 * from a file into a static map. The file holds -D lines as on a JVM command line, and putDefine
 * parses each into the map. The typed getters convert the looked-up text with a fallback default,
 * and Property wraps one name, including the standard JVM property names, for the same lookup.
 */
package com.alvero.files;

import com.alvero.util.Strings;
import com.alvero.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SystemProps {
   /**
    * Filled only by loadPropertiesFile; a JVM system property with the same key always wins over
    * an entry here.
    */
   @NotNull
   private static final HashMap<String, String> definedProperties = new HashMap<>();

   @Nullable
   public static String getProperty(@NotNull String key) {
      String value = System.getProperty(key);
      return value != null ? value : definedProperties.get(key);
   }

   @NotNull
   public static String getPropertyOr(@NotNull String key, @NotNull String defaultValue) {
      String value = getProperty(key);
      return value != null ? value : defaultValue;
   }

   public static boolean getBoolean(@NotNull String key, boolean defaultValue) {
      String value = getProperty(key);
      // Only the exact text true counts as true; any other present value, such as TRUE or yes,
      // gives false rather than the default.
      return value != null ? "true".equals(value) : defaultValue;
   }

   public static int getInt(@NotNull String key, int defaultValue) {
      return Strings.parseIntOrDefault(getProperty(key), defaultValue);
   }

   public static double getDouble(@NotNull String key, double defaultValue) {
      // A null from parseDoubleOrNull, as for an absent key, gives the default.
      Double value = Strings.parseDoubleOrNull(getProperty(key));
      return value != null ? value : defaultValue;
   }

   public static boolean isInternal() {
      return getBoolean("yk.internal", false);
   }

   public static void loadPropertiesFile(@NotNull File propertiesFile) {
      try {
         // Lines are trimmed, so indentation and a trailing \r are ignored, and only lines
         // starting with -D are used; a later line overrides an earlier one with the same key. A
         // read failure logs a warning and leaves the map as it was.
         String[] fileLines = FileUtils.readFileText(propertiesFile).split("\n");

         for (String fileLine : fileLines) {
            String line = fileLine.trim();
            if (line.startsWith("-D")) {
               putDefine(definedProperties, line.substring(2));
            }
         }
      } catch (IOException e) {
         Logger.warning("Cannot read properties file: " + propertiesFile);
      }

   }

   public static void putDefine(@NotNull HashMap<String, String> map, @NotNull String line) {
      if (!line.isEmpty()) {
         // Splits at the first '=', so the value may itself contain '='. A key with no '=' maps to
         // an empty string.
         int sep = line.indexOf('=');
         if (sep == -1) {
            map.put(line, "");
         } else {
            String k = line.substring(0, sep);
            String v = line.substring(sep + 1);
            // One pair of enclosing double quotes is removed: name="a b" stores a b, while a lone
            // " is kept because the length check needs more than one char.
            if (v.length() > 1 && v.startsWith("\"") && v.endsWith("\"")) {
               v = v.substring(1, v.length() - 1);
            }

            map.put(k, v);
         }
      }
   }

   public static final Property JAVA_CLASS_PATH = new Property("java.class.path");
   public static final Property JAVA_HOME = new Property("java.home");
   public static final Property JAVA_IO_TMPDIR = new Property("java.io.tmpdir");
   public static final Property JAVA_LIBRARY_PATH = new Property("java.library.path");
   public static final Property JAVA_VENDOR = new Property("java.vendor");
   public static final Property JAVA_VERSION = new Property("java.version");
   public static final Property JAVA_VM_INFO = new Property("java.vm.info");
   public static final Property JAVA_VM_NAME = new Property("java.vm.name");
   public static final Property JAVA_VM_VENDOR = new Property("java.vm.vendor");
   public static final Property JAVA_VM_VERSION = new Property("java.vm.version");
   public static final Property OS_ARCH = new Property("os.arch");
   public static final Property OS_NAME = new Property("os.name");
   public static final Property OS_VERSION = new Property("os.version");
   public static final Property SUN_ARCH_DATA_MODEL = new Property("sun.arch.data.model");
   public static final Property SUN_BOOT_CLASS_PATH = new Property("sun.boot.class.path");
   public static final Property USER_HOME = new Property("user.home");
   public static final Property USER_NAME = new Property("user.name");

   public static class Property {
      @NotNull
      private final String myName;

      public Property(@NotNull String myName) {
         this.myName = myName;
      }

      /**
       * Uses the same lookup order as getProperty, so a file-defined value is seen when no system
       * property exists.
       */
      @Nullable
      public String value() {
         return SystemProps.getProperty(this.myName);
      }

      @NotNull
      public String requireValue() {
         // Throws NullPointerException when the name is defined neither as a system property nor
         // in the loaded file.
         return Objects.requireNonNull(this.value());
      }

      @Override
      public String toString() {
         return this.value();
      }

      @NotNull
      public String getOrDefault(@NotNull String defaultValue) {
         return SystemProps.getPropertyOr(this.myName, defaultValue);
      }

      @NotNull
      public String getName() {
         return this.myName;
      }
   }
}

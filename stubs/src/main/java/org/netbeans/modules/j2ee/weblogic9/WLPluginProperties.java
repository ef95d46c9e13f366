/*
 * Stand-in for the WebLogic server module's WLPluginProperties, which no registry serves: only the
 * domain's Java homes, read from the domain's own bin/setDomainEnv.sh.
 */
package org.netbeans.modules.j2ee.weblogic9;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class WLPluginProperties {
  private static final Pattern SETTING = Pattern.compile("([A-Za-z_][A-Za-z0-9_]*)=[\"']?(.*?)[\"']?");

  /**
   * bea_java_home and sun_java_home from BEA_JAVA_HOME and SUN_JAVA_HOME; java_home, a table of the
   * other Java homes: JAVA_HOME under "", each other VENDOR_JAVA_HOME under VENDOR.
   */
  public static Properties getRuntimeProperties(String domainRoot) throws IOException {
    Properties properties = new Properties();
    Properties javaHomes = new Properties();
    properties.put("java_home", javaHomes);
    for (String line : Files.readAllLines(Paths.get(domainRoot, "bin", "setDomainEnv.sh"))) {
      Matcher setting = SETTING.matcher(line.trim());
      if (!setting.matches()) {
        continue;
      }
      String name = setting.group(1);
      String value = setting.group(2);
      if (name.equals("BEA_JAVA_HOME")) {
        properties.setProperty("bea_java_home", value);
      } else if (name.equals("SUN_JAVA_HOME")) {
        properties.setProperty("sun_java_home", value);
      } else if (name.equals("JAVA_HOME")) {
        javaHomes.setProperty("", value);
      } else if (name.endsWith("_JAVA_HOME")) {
        javaHomes.setProperty(name.substring(0, name.length() - "_JAVA_HOME".length()), value);
      }
    }
    return properties;
  }
}

/* Stand-in for the JDeveloper 11g API: only what the extension calls, done plainly. */
package oracle.javatools.data;

import java.util.TreeMap;

public class HashStructure {
  private final TreeMap<String, Object> values = new TreeMap<>();

  public synchronized String getString(String key) {
    return (String) values.get(key);
  }

  public synchronized String getString(String key, String defaultValue) {
    Object v = values.get(key);
    return v == null ? defaultValue : (String) v;
  }

  public synchronized void putString(String key, String value) {
    values.put(key, value);
  }

  public synchronized HashStructure getOrCreateHashStructure(String key) {
    return (HashStructure) values.computeIfAbsent(key, k -> new HashStructure());
  }

  @Override
  public synchronized String toString() {
    return values.toString();
  }
}

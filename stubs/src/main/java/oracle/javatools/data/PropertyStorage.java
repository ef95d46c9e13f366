/* Stand-in for the JDeveloper 11g API: only what the extension calls, done plainly. */
package oracle.javatools.data;

public interface PropertyStorage {
  HashStructure getProperties();
}

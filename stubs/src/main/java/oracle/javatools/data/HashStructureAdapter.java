/* Stand-in for the JDeveloper 11g API: only what the extension calls, done plainly. */
package oracle.javatools.data;

public abstract class HashStructureAdapter {
  protected final HashStructure _hash;

  protected HashStructureAdapter(HashStructure hash) {
    _hash = hash;
  }

  protected static HashStructure findOrCreate(PropertyStorage storage, String name) {
    return storage.getProperties().getOrCreateHashStructure(name);
  }
}

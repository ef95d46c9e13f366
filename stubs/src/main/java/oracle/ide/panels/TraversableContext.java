/* Stand-in for the JDeveloper 11g API: only what the extension calls, done plainly. */
package oracle.ide.panels;

import oracle.javatools.data.PropertyStorage;

public class TraversableContext {
  private final PropertyStorage propertyStorage;

  public TraversableContext(PropertyStorage propertyStorage) {
    this.propertyStorage = propertyStorage;
  }

  public PropertyStorage getPropertyStorage() {
    return propertyStorage;
  }
}

/* Stand-in for the JDeveloper 11g API: only what the extension calls, done plainly. */
package oracle.ide.keyboard;

import java.util.Set;

public abstract class XMLKeyStrokeContext {
  private final String name;

  protected XMLKeyStrokeContext(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public abstract Set getAllActions(boolean global);
}

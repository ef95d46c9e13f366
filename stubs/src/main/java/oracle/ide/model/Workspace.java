/* Stand-in for the JDeveloper 11g API: only what the extension calls, done plainly. */
package oracle.ide.model;

import java.io.IOException;
import java.net.URL;
import oracle.javatools.data.HashStructure;

public class Workspace extends Node {
  private final HashStructure userProperties = new HashStructure();
  private int saves;

  public Workspace(URL url) {
    super(url);
  }

  public HashStructure getUserPropertiesOnly() {
    return userProperties;
  }

  public void saveUserProperties() throws IOException {
    saves++;
    System.out.println("workspace: user properties saved: " + userProperties);
  }

  public int getUserPropertySaveCount() {
    return saves;
  }
}

/* Stand-in for the JDeveloper 11g API: only what the extension calls, done plainly. */
package oracle.ide.model;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;

/** A document of the IDE at a URL; every node is registered with NodeFactory. */
public class Node {
  private final URL url;

  public Node(URL url) {
    this.url = url;
    NodeFactory.register(this);
  }

  public URL getURL() {
    return url;
  }

  public String getShortLabel() {
    try {
      return new File(url.toURI()).getName();
    } catch (URISyntaxException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public String toString() {
    return getShortLabel();
  }
}

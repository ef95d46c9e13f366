/* Stand-in for the JDeveloper 11g API: only what the extension calls, done plainly. */
package oracle.ide.model;

import java.net.URL;
import java.util.HashMap;

public final class NodeFactory {
  private static final HashMap<String, Node> nodes = new HashMap<>();

  static synchronized void register(Node node) {
    nodes.put(node.getURL().toString(), node);
  }

  public static synchronized Node find(URL url) {
    return url == null ? null : nodes.get(url.toString());
  }
}

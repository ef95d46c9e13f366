/* Stand-in for the JDeveloper 11g API: only what the extension calls, done plainly. */
package oracle.ide.runner;

import oracle.ide.model.Node;

/** What a run starts: the node and its main class. */
public class Starter {
  private final Node node;
  private final String mainClass;

  public Starter(Node node, String mainClass) {
    this.node = node;
    this.mainClass = mainClass;
  }

  public Node getNode() {
    return node;
  }

  public String getMainClass() {
    return mainClass;
  }
}

/* Stand-in for the JDeveloper 11g API: only what the extension calls, done plainly. */
package oracle.jdevimpl.xml.xquery;

import java.net.URL;
import oracle.ide.model.Node;

public class XQueryNode extends Node {
  public XQueryNode(URL url) {
    super(url);
  }
}

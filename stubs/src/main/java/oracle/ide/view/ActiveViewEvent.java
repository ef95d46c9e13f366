/* Stand-in for the JDeveloper 11g API: only what the extension calls, done plainly. */
package oracle.ide.view;

import java.util.EventObject;

public class ActiveViewEvent extends EventObject {
  public ActiveViewEvent(Object source) {
    super(source);
  }
}

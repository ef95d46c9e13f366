/* Stand-in for the JDeveloper 11g API: only what the extension calls, done plainly. */
package oracle.ide.controller;

import oracle.ide.Context;

public interface Controller {
  boolean handleEvent(IdeAction action, Context context);

  boolean update(IdeAction action, Context context);
}

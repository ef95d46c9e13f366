/* Stand-in for the JDeveloper 11g API: only what the extension calls, done plainly. */
package oracle.ide.cmd;

import java.util.ArrayList;
import java.util.List;

public final class ExitCommand {
  private static final List<ShutdownHook> hooks = new ArrayList<>();

  public static void addShutdownHook(ShutdownHook hook) {
    hooks.add(hook);
  }

  /** Exits the IDE: every hook is asked first, then shut down; false when one refuses. */
  public static boolean exit() {
    for (ShutdownHook h : hooks) {
      if (!h.canShutdown()) {
        return false;
      }
    }
    for (ShutdownHook h : hooks) {
      h.shutdown();
    }
    return true;
  }
}

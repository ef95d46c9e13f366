/* Stand-in for the JDeveloper 11g API: only what the extension calls, done plainly. */
package oracle.ide.controller;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import oracle.ide.Context;

/** The context menu of a node: before it shows, every listener may add its items for the context. */
public final class ContextMenu {
  private static final List<Consumer<Context>> listeners = new ArrayList<>();

  public static void addContextMenuListener(Consumer<Context> listener) {
    listeners.add(listener);
  }

  public static void show(Context context) {
    System.out.println("context menu on " + context.getNode());
    for (Consumer<Context> l : listeners) {
      l.accept(context);
    }
  }
}

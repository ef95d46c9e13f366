/* Stand-in for the JDeveloper 11g API: only what the extension calls, done plainly. */
package oracle.ide.runner;

import oracle.ide.Context;
import oracle.ide.model.Node;

public final class RunProcess {
  public static final String RUN_PROCESS_DO_NOT_CONSIDER_DEFAULT = "RunProcess.DoNotConsiderDefault";
  public static final String RUN_PROCESS_USE_NODE_FROM_CONTEXT = "RunProcess.UseNodeFromContext";

  /** The selected node, or the context's project when nothing is selected. */
  public static Node getContextNodeForRun(Context context) {
    if (context == null) {
      return null;
    }
    return context.getNode() != null ? context.getNode() : context.getProject();
  }
}

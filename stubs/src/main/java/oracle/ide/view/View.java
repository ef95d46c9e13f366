/* Stand-in for the JDeveloper 11g API: only what the extension calls, done plainly. */
package oracle.ide.view;

import java.util.ArrayList;
import java.util.List;
import oracle.ide.Context;

public class View {
  private final List<ViewSelectionListener> listeners = new ArrayList<>();
  private Context context;

  public View(Context context) {
    this.context = context;
  }

  public Context getContext() {
    return context;
  }

  /** The user selects something else in this view. */
  public void select(Context context) {
    this.context = context;
    for (ViewSelectionListener l : new ArrayList<>(listeners)) {
      l.viewSelectionChanged(new ViewSelectionEvent(this));
    }
  }

  public void addViewSelectionListener(ViewSelectionListener l) {
    listeners.add(l);
  }

  public void removeViewSelectionListener(ViewSelectionListener l) {
    listeners.remove(l);
  }
}

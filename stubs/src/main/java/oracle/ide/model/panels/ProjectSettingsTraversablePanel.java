/* Stand-in for the JDeveloper 11g API: only what the extension calls, done plainly. */
package oracle.ide.model.panels;

import javax.swing.JPanel;
import oracle.ide.panels.TraversableContext;
import oracle.javatools.data.PropertyStorage;

public abstract class ProjectSettingsTraversablePanel extends JPanel {
  protected PropertyStorage getPropertyData(TraversableContext context) {
    return context.getPropertyStorage();
  }

  public abstract void onProjectPanelEntry(TraversableContext context);

  public abstract void onExit(TraversableContext context);

  public abstract String getDataKey();

  public abstract String[] getPropertyKeys();
}

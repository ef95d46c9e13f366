/* Stand-in for the JDeveloper 11g API: only what the extension calls, done plainly. */
package oracle.ide.controller;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import javax.swing.AbstractAction;
import javax.swing.Icon;
import oracle.ide.Context;

/** An action keyed by command id; performing or updating it asks its controllers in turn. */
public class IdeAction extends AbstractAction {
  private static final HashMap<Integer, IdeAction> byId = new HashMap<>();
  private static final HashMap<String, IdeAction> byName = new HashMap<>();
  private final int commandId;
  private final List<Controller> controllers = new ArrayList<>();
  private boolean state;

  private IdeAction(int commandId, String name, String category, Object data) {
    this.commandId = commandId;
    putValue(NAME, name);
    putValue("Category", category);
    putValue("UserData", data);
  }

  /**
   * Only the command id, name, category and data are used, and only when the id is first seen. The
   * class, icon id, icon and toggle flag are ignored, so the action carries no icon, while
   * JDeveloper gives the action the icon it is passed.
   */
  public static synchronized IdeAction findOrCreate(int cmdId, String cmdClass, String name, String category, Integer iconId, Icon icon, Object data, boolean toggle) {
    IdeAction action = byId.computeIfAbsent(cmdId, id -> new IdeAction(id, name, category, data));
    return action;
  }

  public static IdeAction findOrCreate(int cmdId, String cmdClass, String name, String category, Integer iconId, Icon icon, Object data, Object mnemonic, boolean toggle) {
    return findOrCreate(cmdId, cmdClass, name, category, iconId, icon, data, toggle);
  }

  public static synchronized IdeAction get(int cmdId) {
    return byId.computeIfAbsent(cmdId, id -> new IdeAction(id, null, null, null));
  }

  /** Finds an action the IDE itself registers under a name, such as ManageRunConfigurations. */
  public static synchronized IdeAction find(String name) {
    return byName.computeIfAbsent(name, n -> new IdeAction(-1, n, null, null));
  }

  public int getCommandId() {
    return commandId;
  }

  public void addController(Controller controller) {
    if (!controllers.contains(controller)) {
      controllers.add(controller);
    }
  }

  public void setName(String name) {
    putValue(NAME, name);
  }

  public String getName() {
    return (String) getValue(NAME);
  }

  public void setState(boolean state) {
    this.state = state;
  }

  public boolean getState() {
    return state;
  }

  public void updateAction(Context context) {
    for (Controller c : controllers) {
      if (c.update(this, context)) {
        return;
      }
    }
  }

  public boolean performAction(Context context) {
    for (Controller c : controllers) {
      if (c.handleEvent(this, context)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    performAction(null);
  }
}

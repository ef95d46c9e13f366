/* Stand-in for the JDeveloper 11g API: only what the extension calls, done plainly. */
package oracle.ide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import oracle.ide.keyboard.XMLKeyStrokeContext;
import oracle.ide.model.Observer;
import oracle.ide.model.Project;
import oracle.ide.model.UpdateMessage;
import oracle.ide.model.Workspace;
import oracle.ide.view.ActiveViewEvent;
import oracle.ide.view.ActiveViewListener;
import oracle.ide.view.View;

public final class Ide {
  private static final HashMap<String, Integer> cmdIds = new HashMap<>();
  private static final MainWindow mainWindow = new MainWindow();
  private static final IdeSystem system = new IdeSystem();
  private static final KeyStrokeContextRegistry keyStrokeContexts = new KeyStrokeContextRegistry();
  private static Workspace activeWorkspace;
  private static Project activeProject;

  public static synchronized int findOrCreateCmdID(String name) {
    return cmdIds.computeIfAbsent(name, n -> cmdIds.size() + 1);
  }

  public static Workspace getActiveWorkspace() {
    return activeWorkspace;
  }

  public static void setActiveWorkspace(Workspace workspace) {
    activeWorkspace = workspace;
  }

  public static Project getActiveProject() {
    return activeProject;
  }

  /** Tells the observers of the IDE system object that the active project changed. */
  public static void setActiveProject(Project project) {
    activeProject = project;
    system.notifyObservers(new UpdateMessage(IdeConstants.ACTIVE_PROJECT_CHANGED));
  }

  public static MainWindow getMainWindow() {
    return mainWindow;
  }

  public static IdeSystem getSystem() {
    return system;
  }

  public static KeyStrokeContextRegistry getKeyStrokeContextRegistry() {
    return keyStrokeContexts;
  }

  public static final class MainWindow {
    private final List<ActiveViewListener> listeners = new ArrayList<>();
    private View lastActiveView;

    public View getLastActiveView() {
      return lastActiveView;
    }

    public void setLastActiveView(View view) {
      lastActiveView = view;
      for (ActiveViewListener l : new ArrayList<>(listeners)) {
        l.activeViewChanged(new ActiveViewEvent(this));
      }
    }

    public void addActiveViewListener(ActiveViewListener l) {
      listeners.add(l);
    }

    public void removeActiveViewListener(ActiveViewListener l) {
      listeners.remove(l);
    }

    public int getActiveViewListenerCount() {
      return listeners.size();
    }

    /**
     * The body is empty in this stub, so nothing comes to the front, whereas JDeveloper brings its
     * main window to the front.
     */
    public void toFront() {
    }
  }

  public static final class IdeSystem {
    private final List<Observer> observers = new ArrayList<>();

    public void attach(Observer o) {
      observers.add(o);
    }

    public void detach(Observer o) {
      observers.remove(o);
    }

    public int getObserverCount() {
      return observers.size();
    }

    void notifyObservers(UpdateMessage message) {
      for (Observer o : new ArrayList<>(observers)) {
        o.update(this, message);
      }
    }
  }

  public static final class KeyStrokeContextRegistry {
    private final List<XMLKeyStrokeContext> contexts = new ArrayList<>();

    public void addContext(XMLKeyStrokeContext context) {
      contexts.add(context);
    }

    public List<XMLKeyStrokeContext> getContexts() {
      return contexts;
    }
  }
}

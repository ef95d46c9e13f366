/* Stand-in for the JDeveloper 11g API: only what the extension calls, done plainly. */
package oracle.ide.compiler;

import java.util.ArrayList;
import java.util.List;
import oracle.ide.Context;

/** The build system: busy from startBuild until finishBuild, telling its listeners both. */
public final class Compiler {
  private static final Compiler compiler = new Compiler();
  private final List<BuildSystemListener> listeners = new ArrayList<>();
  private boolean busy;

  public static Compiler getCompiler() {
    return compiler;
  }

  public void addBuildSystemListener(BuildSystemListener l) {
    listeners.add(l);
  }

  public void removeBuildSystemListener(BuildSystemListener l) {
    listeners.remove(l);
  }

  public int getBuildSystemListenerCount() {
    return listeners.size();
  }

  public synchronized boolean isBusy(Context context) {
    return busy;
  }

  public void startBuild(Context context) {
    synchronized (this) {
      busy = true;
    }
    for (BuildSystemListener l : new ArrayList<>(listeners)) {
      l.buildWillStart(context);
    }
  }

  public void finishBuild() {
    synchronized (this) {
      busy = false;
      notifyAll();
    }
    for (BuildSystemListener l : new ArrayList<>(listeners)) {
      // Always reports zero errors, zero warnings and status 0 here, whatever the build did; the
      // IDE passes the build's own counts.
      l.buildFinished(0, 0, 0);
    }
  }

  /** Waits until no build runs; 0 waits without a limit. */
  public synchronized void waitForBuild(long millis) throws InterruptedException {
    long end = System.currentTimeMillis() + millis;
    while (busy) {
      long left = millis == 0 ? 0 : end - System.currentTimeMillis();
      if (millis != 0 && left <= 0) {
        return;
      }
      wait(left);
    }
  }
}

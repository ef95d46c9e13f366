/*
 * Wraps the IDE's registered Profiler service so that profiling of a Java EE server can be
 * switched between the original profiler and this plugin's own agent. While the public static
 * enabled flag is true, every Profiler call is passed to the wrapped delegate. While it is false,
 * getSettings builds server JVM arguments carrying the agent, getState reports running, and
 * shutdown fires a stopped status to the registered progress listeners, acting as its own
 * ProgressObject. patchLookup installs the wrapper by overwriting the profiler held inside the
 * default Lookup's item, and it must run before the flag is cleared for the built-in branch to be
 * reached.
 */
package com.alvero.plugin.netbeans70;

import com.alvero.files.SystemProps;
import com.alvero.plugin.netbeans70.navigate.NetBeansProjects;
import com.alvero.plugin.netbeans70.settings.AlveRoProfilerSettings2;
import com.alvero.ideplugin.AgentArgument;
import com.alvero.ideplugin.BitnessDetector;
import com.alvero.ideplugin.IdeLogger;
import com.alvero.ideplugin.ProfilerSettings;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.enterprise.deploy.shared.ActionType;
import javax.enterprise.deploy.shared.CommandType;
import javax.enterprise.deploy.shared.StateType;
import javax.enterprise.deploy.spi.DeploymentManager;
import javax.enterprise.deploy.spi.TargetModuleID;
import javax.enterprise.deploy.spi.status.ClientConfiguration;
import javax.enterprise.deploy.spi.status.DeploymentStatus;
import javax.enterprise.deploy.spi.status.ProgressEvent;
import javax.enterprise.deploy.spi.status.ProgressListener;
import javax.enterprise.deploy.spi.status.ProgressObject;

import org.jetbrains.annotations.Nullable;
import org.netbeans.api.java.platform.JavaPlatform;
import org.netbeans.api.project.Project;
import org.netbeans.api.project.ui.OpenProjects;
import org.netbeans.modules.j2ee.deployment.impl.ServerInstance;
import org.netbeans.modules.j2ee.deployment.impl.ServerRegistry;
import org.netbeans.modules.j2ee.deployment.plugins.api.InstanceProperties;
import org.netbeans.modules.j2ee.deployment.profiler.api.ProfilerServerSettings;
import org.netbeans.modules.j2ee.deployment.profiler.api.ProfilerSupport;
import org.netbeans.modules.j2ee.deployment.profiler.spi.Profiler;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.Lookup;
import org.openide.util.RequestProcessor;

public final class JeeProfiler implements ProgressObject, Profiler {
  /**
   * Last status passed to fireStatus, or null before any was fired; getDeploymentStatus returns it
   * and addProgressListener reads it to decide on a delayed re-fire.
   */
  private DeploymentStatus status;
  private final Vector<ProgressListener> listeners = new Vector<ProgressListener>();
  private final Profiler delegate;
  /**
   * Static and public, so one value governs every instance at once; callers clear it for a
   * profiled deployment and set it back afterwards.
   */
  public static boolean enabled = true;

  private static boolean isEnabled() {
    return enabled;
  }

  public JeeProfiler(Profiler delegate) {
    this.delegate = delegate;
  }

  /**
   * When delegation is off, nothing is attached and true is returned.
   */
  public boolean attachProfiler(@SuppressWarnings("rawtypes") Map map) {
    if (isEnabled()) {
      return delegate.attachProfiler(map);
    } else {
      return true;
    }
  }

  /**
   * With delegation off this goes to the two-argument form with forceRestart false; that branch
   * does not read forceRestart.
   */
  public ProfilerServerSettings getSettings(String instanceUrl) {
    if (isEnabled()) {
      return delegate.getSettings(instanceUrl);
    } else {
      return getSettings(instanceUrl, false);
    }
  }

  @Nullable
  private static FileObject toFolder(String javaPlatform) throws IOException {
    if (javaPlatform == null || javaPlatform.trim().length() < 1) {
      return FileUtil.createFolder(FileUtil.normalizeFile(new File(getDefaultJavaHome())));
    }
    File f = new File(javaPlatform);
    if (!f.exists()) {
      return null;
    }
    if (!f.isDirectory()) {
      f = f.getParentFile().getParentFile();
    }
    return FileUtil.createFolder(FileUtil.normalizeFile(f));
  }

  /**
   * Removes a trailing separator plus "jre" from the Java home property; the 4 covers those three
   * letters and the separator, so /usr/lib/jvm/jdk/jre becomes /usr/lib/jvm/jdk.
   */
  private static String getDefaultJavaHome() {
    String javaHomePath = SystemProps.JAVA_HOME.requireValue();
    if (javaHomePath.endsWith(File.separatorChar + "jre")) {
      javaHomePath = javaHomePath.substring(0, javaHomePath.length() - 4);
    }
    return javaHomePath;
  }

  @SuppressWarnings("unchecked")
  @Nullable
  private static String getJavaPlatformPath(DeploymentManager deploymentManager) {
    try {
      Method getCommonServerSupportMethod = deploymentManager.getClass().getDeclaredMethod("getCommonServerSupport");
      getCommonServerSupportMethod.setAccessible(true);
      Object commonServerSupport = getCommonServerSupportMethod.invoke(deploymentManager);
      Method getInstancePropertiesMethod = commonServerSupport.getClass().getDeclaredMethod("getInstanceProperties");
      getInstancePropertiesMethod.setAccessible(true);
      Map<String, String> instanceProperties = (Map<String,String>) getInstancePropertiesMethod.invoke(commonServerSupport);
      FileObject javaPlatformFolder = toFolder(instanceProperties.get("java.platform"));
      return javaPlatformFolder != null ? javaPlatformFolder.getPath() : null;
    } catch (Throwable ignored) {
    }
    return null;
  }

  @Nullable
  private static String getWeblogicJavaHome(DeploymentManager deploymentManager) {
    try {
      Method getInstancePropertiesMethod = deploymentManager.getClass().getDeclaredMethod("getInstanceProperties");
      getInstancePropertiesMethod.setAccessible(true);
      InstanceProperties instanceProperties = (InstanceProperties) getInstancePropertiesMethod.invoke(deploymentManager);
      String domainRoot = instanceProperties.getProperty("domainRoot");
      Class wlPluginPropertiesClass = deploymentManager.getClass().getClassLoader().loadClass("org.netbeans.modules.j2ee.weblogic9.WLPluginProperties");
      Method getRunTimeProperties = wlPluginPropertiesClass.getDeclaredMethod("getRuntimeProperties", String.class);
      getRunTimeProperties.setAccessible(true);
      Properties props = (Properties) getRunTimeProperties.invoke(null, domainRoot);
      String vendor = instanceProperties.getProperty("vendor");
      // The nested table is read only by the last two branches.
      Properties javaHomes = (Properties) props.get("java_home");
      if ("Oracle".equals(vendor)) {
        return props.getProperty("bea_java_home");
      } else if ("Sun".equals(vendor)) {
        return props.getProperty("sun_java_home");
      } else if (vendor == null || vendor.trim().isEmpty()) {
        return javaHomes.getProperty("");
      } else {
        return javaHomes.getProperty(vendor);
      }
    } catch (Throwable ignore) {
    }
    return null;
  }

  /**
   * In the built-in branch the agent is labelled with the main project's display name, or with the
   * server's display name when no main project is set.
   */
  public ProfilerServerSettings getSettings(String instanceUrl, boolean forceRestart) {
    if (isEnabled()) {
      return delegate.getSettings(instanceUrl, forceRestart);
    } else {
      ServerInstance instance = ServerRegistry.getInstance().getServerInstance(instanceUrl);
      {
        Project project = OpenProjects.getDefault().getMainProject();
        String projectName = project != null ? NetBeansProjects.getProjectDisplayName(project) : instance.getDisplayName();
        DeploymentManager dm = instance.getDeploymentManager();

        // The server kind is told only by the deployment manager's class name suffix.
        String dmClassName = dm.getClass().getName();
        boolean isGlassFish = dmClassName.endsWith("Hk2DeploymentManager");
        boolean isWeblogic = dmClassName.endsWith("WLDeploymentManager");


        // Falls back to the IDE default platform when the server has none configured.
        JavaPlatform javaPlatform = instance.getJ2eePlatform().getJavaPlatform();
        if (javaPlatform == null) {
          javaPlatform = JavaPlatform.getDefault();
        }

        ProfilerSettings settings = createOptions();
        String installPath;
        // The install path comes from the server's own settings for the two recognised kinds and
        // from the chosen platform otherwise; it can be null when a reflective lookup fails.
        if (isGlassFish) {
          installPath = getJavaPlatformPath(dm);
        } else if (isWeblogic) {
          installPath = getWeblogicJavaHome(dm);
        } else {
          installPath = NetBeansProjects.getInstallPath(javaPlatform);
        }
        // The settings are passed to the detector before AgentArgument.build reads them.
        BitnessDetector.detect(settings, installPath);
        String agentArgument = AgentArgument.build(settings, projectName, AgentArgument.QuoteMode.QUOTE_NOTHING);
        // The Hk2 kind gets only the agent argument; every other server also gets the extra system
        // property, and the third array is empty.
        return new ProfilerServerSettings(javaPlatform, isGlassFish ? new String[]{agentArgument} : new String[]{agentArgument, "-Dcom.sun.enterprise.server.ss.ASQuickStartup=false"}, new String[0]);
      }
    }
  }

  /**
   * Options come from the externalized plugin settings, and ensureDelayOption is called on each
   * fresh copy.
   */
  private static ProfilerSettings createOptions() {
    ProfilerSettings settings = new ProfilerSettings(AlveRoProfilerSettings2.getExternalizedOptions());
    settings.ensureDelayOption();
    return settings;
  }

  /**
   * With delegation off the server is reported as already running.
   */
  public int getState() {
    if (isEnabled()) {
      return delegate.getState();
    } else {
      return ProfilerSupport.STATE_RUNNING;
    }
  }

  public void notifyStarting() {
    if (isEnabled()) {
      delegate.notifyStarting();
    }
  }

  /**
   * With delegation off, listeners registered now receive the stopped status at once, and this
   * object is returned as the progress handle so later listeners can catch it through
   * addProgressListener.
   */
  public ProgressObject shutdown() {
    if (isEnabled()) {
      return delegate.shutdown();
    } else {
      fireStatus(new StoppedStatus());
      return this;
    }
  }

  /**
   * cancel and stop do nothing, matching the false answers of isCancelSupported and
   * isStopSupported.
   */
  public void cancel() {
  }

  public void stop() {
  }

  public boolean isCancelSupported() {
    return false;
  }

  public boolean isStopSupported() {
    return false;
  }

  public TargetModuleID[] getResultTargetModuleIDs() {
    return null;
  }

  public DeploymentStatus getDeploymentStatus() {
    return status;
  }

  /**
   * A listener added after a finished status was fired would otherwise miss it, so the status is
   * fired again on a RequestProcessor thread; that re-fire reaches every listener, so earlier ones
   * receive it a second time.
   */
  public void addProgressListener(ProgressListener l) {
    listeners.addElement(l);
    boolean delayedFire = status != null && !status.isRunning();
    if (delayedFire) {
      RequestProcessor.getDefault().post(new Runnable() {
        public void run() {
          fireStatus(status);
        }
      });
    }
  }

  /**
   * The status is stored before dispatch so getDeploymentStatus already returns it inside a
   * listener callback. Listeners are called from an array copy, so ones added or removed during
   * dispatch do not change this round.
   */
  private void fireStatus(DeploymentStatus status) {
    ProgressEvent event = new ProgressEvent(this, null, status);
    this.status = status;
    ProgressListener[] copy = null;
    synchronized (this) {
      if (!listeners.isEmpty()) {
        copy = listeners.toArray(new ProgressListener[0]);
      }
    }
    if (copy != null) {
      for (ProgressListener listener : copy) {
        listener.handleProgressEvent(event);
      }
    }
  }

  public void removeProgressListener(ProgressListener l) {
    listeners.removeElement(l);
  }

  public ClientConfiguration getClientConfiguration(TargetModuleID id) {
    return null;
  }

  /**
   * Returns true at once when the first Profiler item already holds a wrapper, so repeated calls
   * do not wrap twice. Only the two accepted item classes are written, because their private
   * "object" field is what gets replaced. Success is confirmed by a fresh lookup; each failure
   * stage writes its own numbered log line and returns false.
   */
  public static boolean patchLookup() {
    Lookup.Template<Profiler> template = new Lookup.Template<Profiler>(Profiler.class);
    Lookup.Item<Profiler> lookupItem = Lookup.getDefault().lookupItem(template);
    if (lookupItem == null) {
      IdeLogger.writeLog("patchLookupForJee failed (1)");
      return false;
    }
    Profiler instance = lookupItem.getInstance();
    if (instance instanceof JeeProfiler) {
      return true;
    }
    String lookupClassName = lookupItem.getClass().getName();
    if (!"org.openide.util.lookup.MetaInfServicesLookup$P".equals(lookupClassName)
        && !"org.openide.util.lookup.MetaInfServicesLookup$Item".equals(lookupClassName))
    {
      IdeLogger.writeLog("patchLookupForJee failed (2):" + lookupClassName);
      return false;
    }
    // replace the registered profiler inside the lookup item with a wrapper delegating to it
    try {
      Field field = lookupItem.getClass().getDeclaredField("object");
      field.setAccessible(true);
      field.set(lookupItem, new JeeProfiler(instance));
    } catch (Exception e) {
      IdeLogger.logTaggedException("patchLookupForJee failed (3)", e);
      return false;
    }
    Profiler patched = Lookup.getDefault().lookup(Profiler.class);
    if (patched instanceof JeeProfiler) {
      return true;
    } else {
      IdeLogger.writeLog("Patching failed: " + (patched != null ? patched.getClass().getName() : "null"));
      return false;
    }
  }

  /**
   * Reports a completed, not failed STOP command; its isRunning being false is what makes
   * addProgressListener re-fire it to late listeners.
   */
  private static final class StoppedStatus implements DeploymentStatus {
    public String getMessage() {
      return "Server stopped";
    }

    public ActionType getAction() {
      return ActionType.EXECUTE;
    }

    public CommandType getCommand() {
      return CommandType.STOP;
    }

    public boolean isCompleted() {
      return true;
    }

    public boolean isFailed() {
      return false;
    }

    public boolean isRunning() {
      return false;
    }

    public StateType getState() {
      return StateType.COMPLETED;
    }
  }
}

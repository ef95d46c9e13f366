/*
 * Starts a Maven project's "run" action on a RequestProcessor thread with the profiling agent
 * added to the launch. Packaging type, run configuration, task naming and execution all go through
 * the IDE Maven module's internal classes, which are loaded through the project's class loader and
 * called by reflection. A jar project gets the agent prepended to exec.args and a module project
 * gets it in netbeans.run.params. War, ear and ejb projects instead patch the Profiler lookup,
 * clear JeeProfiler.enabled so deployment in profile mode uses the agent settings, and re-enable
 * delegation when the started task finishes or when the launch fails.
 */
package com.alvero.plugin.netbeans70.maven;

import com.alvero.plugin.netbeans70.JeeProfiler;
import com.alvero.plugin.netbeans70.navigate.NetBeansProjects;
import com.alvero.plugin.netbeans70.navigate.UiMessages;
import com.alvero.plugin.netbeans70.settings.AlveRoProfilerSettings2;
import com.alvero.ideplugin.AgentArgument;
import com.alvero.ideplugin.IdeLogger;
import com.alvero.ideplugin.ProfilerSettings;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;
import org.netbeans.api.java.platform.JavaPlatform;
import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ActionProvider;
import org.netbeans.spi.project.AuxiliaryProperties;
import org.openide.execution.ExecutionEngine;
import org.openide.execution.ExecutorTask;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.util.Lookup;
import org.openide.util.RequestProcessor;
import org.openide.util.Task;
import org.openide.util.TaskListener;
import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ProxyLookup;

public final class MavenLauncher {
  /**
   * Used as the action name for the run configuration, as the fallback goal in collectTokens and
   * for setupTaskName.
   */
  private static final String RUN_ACTION = "run";

  public static void launchAsync(final Project project, @Nullable final FileObject selectedFile) {
    RequestProcessor.getDefault().post(new Runnable() {
      public void run() {
        launch(project, selectedFile);
      }
    });
  }

  private static void launch(final Project project, @Nullable FileObject selectedFile) {
    // Set only in the Java EE branch, after delegation was turned off, so the finally block turns
    // it back on even when a later step throws; if that happens before taskName is read, taskName
    // is null and delegation is restored at once.
    boolean restoreAfterTask = false;
    String taskName = null;
    try {
      String packagingType = getPackagingType(project);
      // Null when the project's lookup holds no NbMavenProject.
      if (packagingType == null) {
        throw new Exception("Cannot obtain project information");
      }
      // Lowercased so that, for example, "WAR" is matched as "war".
      packagingType = packagingType.toLowerCase();
      boolean isJee = "war".equals(packagingType) || "ear".equals(packagingType) || "ejb".equals(packagingType);
      boolean isNetBeansModule = "nbm".equals(packagingType) || "nbm-application".equals(packagingType);
      boolean isJar = "jar".equals(packagingType);
      if (!isJee && !isNetBeansModule && !isJar) {
        throw new Exception("Unsupported Maven project type: " + packagingType);
      }
      final ActionProvider actionProvider = project.getLookup().lookup(ActionProvider.class);
      // Returns without any message unless the provider is the Maven module's own implementation,
      // because setupTaskName and runGoal are later looked up on its class.
      if (actionProvider == null || !"org.netbeans.modules.maven.ActionProviderImpl".equals(actionProvider.getClass().getName())) {
        return;
      }

      final Lookup actionContext;
      // The selected file's DataObject is added to the action context when one exists; otherwise
      // the default lookup alone is used.
      if (selectedFile != null) {
        Lookup quick;
        try {
          quick = new ProxyLookup(Lookup.getDefault(), Lookups.fixed(new Object[]{DataObject.find(selectedFile)}));
        } catch (DataObjectNotFoundException e) {
          quick = Lookup.getDefault();
        }
        actionContext = quick;
      } else {
        actionContext = Lookup.getDefault();
      }

      // On the event dispatch thread the launch is re-posted to a RequestProcessor thread and this
      // call returns; the re-run repeats every check above.
      if (EventQueue.isDispatchThread()) {
        RequestProcessor.getDefault().post(new Runnable() {
          public void run() {
            try {
              launch(project, selectedFile);
            } catch (Exception e) {
              IdeLogger.logException(e);
            }
          }
        });
        return;
      }

      ClassLoader mavenClassloader = project.getClass().getClassLoader();

      final Object rc;

      Map<String, String> tokens = collectTokens(mavenClassloader, project, actionContext);

      // The replacement tokens are offered to createRunConfig alongside the action context.
      Lookup configLookup =  new ProxyLookup(actionContext, Lookups.fixed(new Object[]{tokens}));
      Class<?> actionToGoalUtilsClass = mavenClassloader.loadClass("org.netbeans.modules.maven.execute.ActionToGoalUtils");
      Method createRunConfigMethod = actionToGoalUtilsClass.getDeclaredMethod("createRunConfig", String.class, project.getClass(), Lookup.class);
      createRunConfigMethod.setAccessible(true);
      rc = createRunConfigMethod.invoke(null, RUN_ACTION, project, configLookup);

      if (rc == null) {
        UiMessages.showError("No handling for action: " + RUN_ACTION);
        return;
      }

      Class<?> runConfigClass = mavenClassloader.loadClass("org.netbeans.modules.maven.api.execute.RunConfig");
      Method setPropertyMethod = runConfigClass.getDeclaredMethod("setProperty", String.class, String.class);
      setPropertyMethod.setAccessible(true);

      // The JDK platform is chosen by the project's shared "netbeans.hint.jdkPlatform" property; a
      // failed platform check stops the launch.
      JavaPlatform javaPlatform = NetBeansProjects.findPlatformByAntName(project.getLookup().lookup(AuxiliaryProperties.class).get("netbeans.hint.jdkPlatform", true));
      ProfilerSettings settings = new ProfilerSettings(AlveRoProfilerSettings2.getExternalizedOptions());
      if (!UiMessages.checkPlatform(settings, javaPlatform)) {
        return;
      }
      String agentArgument = AgentArgument.build(settings, NetBeansProjects.getProjectDisplayName(project), AgentArgument.QuoteMode.QUOTE_SPACES_ON_UNIX);

      Method getPropertiesMethod = runConfigClass.getDeclaredMethod("getProperties");
      getPropertiesMethod.setAccessible(true);
      @SuppressWarnings("unchecked")
      Map<String, String> properties = (Map<String,String>)getPropertiesMethod.invoke(rc);
      // The quoted agent goes before any existing arguments, e.g. existing "-cp %classpath Main"
      // becomes the quoted agent, a space, then "-cp %classpath Main"; with no existing value only
      // a trailing space follows.
      if (isJar) {
        String execArgs = properties.get("exec.args");
        setPropertyMethod.invoke(rc, "exec.args", '"' + agentArgument + "\" " + (execArgs != null ? execArgs : ""));
      } else if (isNetBeansModule) {
        String params = properties.get("netbeans.run.params");
        setPropertyMethod.invoke(rc, "netbeans.run.params", "\"-J" + agentArgument + "\" " + (params != null ? params : ""));
      } else {
        // After patching, delegation is off, so the deployment's profiler settings come from
        // JeeProfiler's built-in branch.
        if (!patchJeeLookup()) {
          throw new Exception("Patching Lookup for Java EE failed");
        }
        setPropertyMethod.invoke(rc, "netbeans.deploy.profilemode", "true");
        restoreAfterTask = true;
      }

      // setupTaskName runs before the display name is read, so taskName matches the name the
      // running task will carry.
      invokeReflective(
        actionProvider,
        "setupTaskName",
        new Class<?>[]{String.class, runConfigClass, Lookup.class},
        new Object[]{RUN_ACTION, rc, actionContext});
      if (restoreAfterTask) {
        Method getTaskDisplayNameMethod = runConfigClass.getDeclaredMethod("getTaskDisplayName");
        getTaskDisplayNameMethod.setAccessible(true);
        taskName = (String) getTaskDisplayNameMethod.invoke(rc);
      }
      // RunUtils.run(RunConfig) is tried first; when that method is absent, the provider's
      // runGoal(rc, true) is used instead.
      Class<?> runUtilsClass = mavenClassloader.loadClass("org.netbeans.modules.maven.api.execute.RunUtils");
      try {
        Method runMethod = runUtilsClass.getDeclaredMethod("run", runConfigClass);
        runMethod.setAccessible(true);
        runMethod.invoke(null, rc);
      } catch (NoSuchMethodException nsme) {
        invokeReflective(actionProvider, "runGoal", new Class[]{runConfigClass, boolean.class}, new Object[]{rc, Boolean.TRUE});
      }
    } catch (Exception e) {
      IdeLogger.logException(e);
      UiMessages.showError("Can't start Maven:\n" + e.getMessage());
    } finally {
      if (restoreAfterTask) {
        restoreAfterTask(taskName);
      }
    }
  }

  /**
   * The goal is taken from the first ActionConvertor returning non-null, else "run"; replacement
   * maps from all ReplaceTokenProviders are merged, so a later provider overwrites a duplicate
   * key. Any Throwable is rethrown unchanged.
   */
  private static Map<String, String> collectTokens(ClassLoader mavenClassloader, Project project, Lookup actionContext) {
    try {
      Class<?> actionConvertorClass =
          mavenClassloader.loadClass("org.netbeans.modules.maven.spi.actions.ActionConvertor");
      Collection<?> actionConvertors = project.getLookup().lookupAll(actionConvertorClass);
      String goal = null;
      for (Object ac : actionConvertors) {
        goal = (String) invokeReflective(ac,
            "convert", new Class<?>[]{String.class,  Lookup.class}, new Object[]{RUN_ACTION, actionContext});
        if (goal != null) {
          break;
        }
      }
      if (goal == null) {
        goal = RUN_ACTION;
      }

      Class<?> tokenProvider = mavenClassloader.loadClass("org.netbeans.modules.maven.spi.actions.ReplaceTokenProvider");
      Collection<?> providers = project.getLookup().lookupAll(tokenProvider);
      HashMap<String,String> toRet = new HashMap<String,String>();
      for (Object provider : providers) {
        @SuppressWarnings("unchecked")
        Map<String,String> t = (Map<String,String>) invokeReflective(provider, "createReplacements",
            new Class<?>[]{String.class, Lookup.class},
            new Object[]{goal, actionContext});
        toRet.putAll(t);
      }
      return toRet;
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * Re-enables JeeProfiler when the running task with this name finishes, or at once when the task
   * was never set up (no name). If no such task is found or anything fails, JeeProfiler stays
   * disabled.
   */
  private static void restoreAfterTask(final String taskName) {
    if (taskName == null) {
      JeeProfiler.enabled = true;
      return;
    }
    try {
      Method runningProcessesMethod = ExecutionEngine.getDefault().getClass().getDeclaredMethod("getRunningTasks");
      runningProcessesMethod.setAccessible(true);

      @SuppressWarnings({"unchecked", "unused"})
      Collection<ExecutorTask> processes = (Collection<ExecutorTask>) runningProcessesMethod.invoke(ExecutionEngine.getDefault());
      // Only tasks of the core execution process class are compared by their getName result, and
      // only the first match gets the listener.
      for (ExecutorTask process : processes) {
        Class<?> taskClass = process.getClass();
        if ("org.netbeans.core.execution.DefaultSysProcess".equals(taskClass.getName())) {
          Object name = invokeReflective(process, "getName", new Class<?>[]{}, new Object[]{});
          if (taskName.equals(name)) {
            process.addTaskListener(new TaskListener() {
              public void taskFinished(Task task) {
                JeeProfiler.enabled = true;
              }
            });
            break;
          }
        }
      }
    } catch (Throwable t) {
    }
  }

  /**
   * enabled is cleared whenever patchLookup returns, whatever the result; if it throws, false is
   * returned and enabled is left unchanged.
   */
  private static boolean patchJeeLookup() {
    try {
      boolean result = JeeProfiler.patchLookup();
      JeeProfiler.enabled = false;
      return result;
    } catch (Throwable e) {
      return false;
    }
  }

  /**
   * getDeclaredMethod searches only the runtime class, not inherited methods; an exception thrown
   * by the called method arrives wrapped in InvocationTargetException.
   */
  private static Object invokeReflective(Object target, String methodName, Class<?>[] paramTypes, Object[] params)
      throws IllegalAccessException, NoSuchMethodException, InvocationTargetException
  {
    Method method = target.getClass().getDeclaredMethod(methodName, paramTypes);
    method.setAccessible(true);
    return method.invoke(target, params);
  }

  @Nullable
  private static String getPackagingType(Project project) {
    try {
      ClassLoader mavenLoader = project.getClass().getClassLoader();
      Class<?> nbmprjClass = mavenLoader.loadClass("org.netbeans.modules.maven.api.NbMavenProject");
      Object nbmprjObj = project.getLookup().lookup(nbmprjClass);
      if (nbmprjObj == null) {
        return null;
      }
      return (String) invokeReflective(nbmprjObj, "getPackagingType", new Class<?>[]{}, new Object[]{});
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * The cast to T is erased, so any Throwable, checked or not, leaves without being declared; the
   * RuntimeException return type only lets callers write throw rethrow(t).
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
    throw (T) e;
  }
}

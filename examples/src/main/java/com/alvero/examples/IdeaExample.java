/*
 * Runs the IDE plugin inside the IDE's core environment from the command line. The constructor
 * sets up an application with Java PSI, opens one project per folder, initializes the plugin
 * component, and creates the executor and runners that plugin.xml declares. main then passes each
 * input line to handle, which builds a run profile for profile or edits runner settings through
 * editSettings. Both keep a runner's settings per configuration name in a shared map, so later
 * actions reuse the settings that were created or read back. Every action works against the first
 * opened project.
 */
package com.alvero.examples;

import com.alvero.idea14_1Plugin.Plugin;
import com.alvero.ideplugin.ProfilerSettings;
import com.alvero.ideplugin.SettingsPanel;
import com.intellij.codeInsight.ContainerProvider;
import com.intellij.core.CoreApplicationEnvironment;
import com.intellij.core.JavaCoreApplicationEnvironment;
import com.intellij.core.JavaCoreProjectEnvironment;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.JavaCommandLineState;
import com.intellij.execution.configurations.JavaParameters;
import com.intellij.execution.configurations.ModuleRunProfile;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.remote.RemoteConfiguration;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.GenericProgramRunner;
import com.intellij.lang.jvm.facade.JvmElementProvider;
import com.intellij.mock.MockApplication;
import com.intellij.mock.MockProject;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.externalSystem.service.execution.ExternalSystemJdkUtil;
import com.intellij.openapi.externalSystem.service.execution.ExternalSystemRunConfiguration;
import com.intellij.openapi.extensions.Extensions;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.util.BuildNumber;
import com.intellij.openapi.util.Disposer;
import com.intellij.psi.JavaModuleSystem;
import com.intellij.psi.PsiElementFinder;
import com.intellij.psi.augment.PsiAugmentProvider;
import com.intellij.psi.compiled.ClassFileDecompilers;
import com.intellij.psi.util.JavaClassSupers;
import com.intellij.psi.impl.JavaClassSupersImpl;
import com.intellij.psi.impl.PsiElementFinderImpl;
import com.intellij.psi.impl.file.impl.JavaFileManager;
import java.awt.Rectangle;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.swing.SwingUtilities;
import org.picocontainer.PicoContainer;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;
import org.jdom.input.SAXBuilder;
import java.io.StringReader;

/**
 * Does IntelliJ IDEA 14.1's part over the real IntelliJ core: opens each project folder named on
 * the command line with its Java PSI, starts the plugin as an application component, registers the
 * executor and runners its plugin.xml names, and turns each line of standard input into the user's
 * action.
 */
public final class IdeaExample {
  /**
   * Returned by Info as both the full and the strict version.
   */
  static final String VERSION = "14.1.4";
  /**
   * Parent of the application and of every project environment; disposing it on exit releases all
   * of them.
   */
  final Disposable root = Disposer.newDisposable();
  final List<Project> projects = new ArrayList<>();
  /**
   * Set by registerExtensions; when plugin.xml has several executor elements, the last one wins.
   */
  Executor executor;
  final List<GenericProgramRunner<?>> runners = new ArrayList<>();
  /**
   * Runner settings keyed by run configuration name. profile or editSettings creates them on first
   * use, and editSettings replaces them with the copy it reads back from XML.
   */
  final HashMap<String, RunnerSettings> settingsByConfiguration = new HashMap<>();

  public IdeaExample(List<File> folders) throws Exception {
    // Declares these extension points in the root area before the application environment below is
    // built.
    CoreApplicationEnvironment.registerExtensionPoint(Extensions.getRootArea(), ContainerProvider.EP_NAME, ContainerProvider.class);
    CoreApplicationEnvironment.registerExtensionPoint(Extensions.getRootArea(), PsiAugmentProvider.EP_NAME, PsiAugmentProvider.class);
    CoreApplicationEnvironment.registerExtensionPoint(Extensions.getRootArea(), ClassFileDecompilers.EP_NAME, ClassFileDecompilers.Decompiler.class);
    CoreApplicationEnvironment.registerExtensionPoint(Extensions.getRootArea(), JavaModuleSystem.EP_NAME, JavaModuleSystem.class);
    JavaCoreApplicationEnvironment application = new JavaCoreApplicationEnvironment(root) {
      @Override
      protected MockApplication createApplication(Disposable parent) {
        // The core's application drops invokeLater; the IDE runs it on the event thread.
        return new MockApplication(parent) {
          @Override
          public void invokeLater(Runnable runnable, ModalityState state) {
            // Posted to the Swing event thread, so the work runs after the current event, as it
            // does in the IDE.
            SwingUtilities.invokeLater(runnable);
          }

          @Override
          public void invokeLater(Runnable runnable) {
            SwingUtilities.invokeLater(runnable);
          }
        };
      }
    };
    // The core's own ApplicationInfo names no version: the IDE's replaces it.
    application.getApplication().getPicoContainer().unregisterComponent(ApplicationInfo.class.getName());
    application.registerApplicationService(ApplicationInfo.class, new Info());
    // Registered as an application service next to the replaced ApplicationInfo.
    application.registerApplicationService(JavaClassSupers.class, new JavaClassSupersImpl());
    for (File folder : folders) {
      // Canonical paths give each project the folder's real name, e.g. '.' becomes the name of the
      // current folder.
      projects.add(openProject(application, folder.getCanonicalFile()));
    }

    // The plugin is initialized only after every project is open, and before registerExtensions
    // creates the runners.
    new Plugin().initComponent();
    registerExtensions();
    System.out.println("opened " + projects.size() + " project(s); executor " + executor.getStartActionText() + ", " + runners.size() + " runners");
  }

  /**
   * Builds one project environment per folder under the shared root. Its class path holds the
   * folder's sources and, when they exist, the JDK's java.base sources. The project is then opened
   * in the project manager.
   */
  private Project openProject(JavaCoreApplicationEnvironment application, File folder) {
    JavaCoreProjectEnvironment environment = new JavaCoreProjectEnvironment(root, application) {
      @Override
      protected MockProject createProject(PicoContainer container, Disposable parent) {
        return new MockProject(container, parent) {
          @Override
          public String getName() {
            // Each project is named after its folder, e.g. app for examples/projects/app.
            return folder.getName();
          }
        };
      }

      @Override
      protected void preregisterServices() {
        // Declared before the services are registered, so the element finder added below has a
        // point to attach to.
        registerProjectExtensionPoint(JvmElementProvider.EP_NAME, JvmElementProvider.class);
        registerProjectExtensionPoint(PsiElementFinder.EP_NAME, PsiElementFinder.class);
      }
    };
    // The sources are under src/ when the folder has one.
    File sources = new File(folder, "src").isDirectory() ? new File(folder, "src") : folder;
    // A folder that has src/ puts only src/ on the class path, so app/src/demo/App.java resolves
    // as class demo.App.
    environment.addSourcesToClasspath(application.getLocalFileSystem().findFileByIoFile(sources));
    // The project JDK: its java.base sources, as the IDE attaches the JDK's src.zip.
    File jdkSources = new File(System.getProperty("java.home"), "lib/src.zip");
    // Without src.zip the project has no JDK sources; the project still opens.
    if (jdkSources.isFile()) {
      // The '!/java.base' suffix points the jar file system at the java.base folder inside the
      // zip.
      environment.addSourcesToClasspath(application.getJarFileSystem().findFileByPath(jdkSources.getPath() + "!/java.base"));
    }
    Project project = environment.getProject();
    // The finder needs the project and its JavaFileManager, so it can only be added once
    // getProject has returned.
    environment.addProjectExtension(PsiElementFinder.EP_NAME,
        new PsiElementFinderImpl(project, JavaFileManager.getInstance(project)));
    ProjectManager.getInstance().open(project);
    return project;
  }

  /** Creates the executor and the program runners that the plugin's plugin.xml names. */
  private void registerExtensions() throws Exception {
    // The external system integration creates its key when the IDE starts.
    ExternalSystemRunConfiguration.JVM_AGENT_SETUP_KEY.toString();
    // The plugin's own descriptor, read from the class path as UTF-8 text.
    String xml;
    try (InputStream in = Plugin.class.getResourceAsStream("/META-INF/plugin.xml")) {
      xml = new String(in.readAllBytes(), "UTF-8");
    }
    // Matches only tags written as <executor implementation="..." or <programRunner
    // implementation="...", with implementation as the first double-quoted attribute. Group 1 is
    // the tag name and group 2 the class name.
    Matcher m = Pattern.compile("<(executor|programRunner) implementation=\"([^\"]+)\"").matcher(xml);
    while (m.find()) {
      // Each named class needs a public no-argument constructor; reflection failures propagate out
      // of the IdeaExample constructor.
      Object extension = Class.forName(m.group(2)).getConstructor().newInstance();
      if (m.group(1).equals("executor")) {
        executor = (Executor) extension;
      } else {
        runners.add((GenericProgramRunner<?>) extension);
      }
    }
  }

  /** A Java application run configuration of a module. */
  static final class JavaRun implements RunConfiguration, ModuleRunProfile {
    final Project project;
    final String name;
    final String mainClass;

    JavaRun(Project project, String name, String mainClass) {
      this.project = project;
      this.name = name;
      this.mainClass = mainClass;
    }

    public Project getProject() {
      return project;
    }

    public String getName() {
      return name;
    }

    /**
     * Builds a plain Java command line: the JDK comes from the project through the external system
     * utility, and the main class is the one given when the run was created.
     */
    public RunProfileState getState(Executor executor, ExecutionEnvironment environment) {
      JavaParameters parameters = new JavaParameters();
      parameters.setJdk(ExternalSystemJdkUtil.getJdk(project, "#USE_PROJECT_JDK"));
      parameters.setMainClass(mainClass);
      return new JavaCommandLineState(parameters);
    }
  }

  /** Profile: the first runner that can run the profile with the Profile executor runs it. */
  void profile(RunProfile profile) throws ExecutionException {
    // Runners are tried in plugin.xml order; only the first that accepts the executor's id and
    // this profile runs it. If none accepts, a message is printed and nothing starts.
    for (GenericProgramRunner<?> runner : runners) {
      if (runner.canRun(executor.getId(), profile)) {
        // Keyed by profile name, so two profiles with the same name share their settings;
        // createConfigurationData runs only the first time a name is seen.
        RunnerSettings settings = settingsByConfiguration.computeIfAbsent(profile.getName(), n -> runner.createConfigurationData(null));
        // The environment always belongs to the first project, whichever project the profile
        // names.
        runner.execute(new ExecutionEnvironment(executor, profile, settings, projects.get(0)));
        return;
      }
    }
    System.out.println("Profile is not available for " + profile.getName());
  }

  /** Opens the runner's settings editor on a configuration, applies a settings text, saves to XML and reads it back. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  void editSettings(String configuration, String text) throws Exception {
    // Always takes the first runner from plugin.xml, whether or not it can run this configuration.
    GenericProgramRunner runner = runners.get(0);
    // The configuration only names the settings; its main class is empty.
    RunConfiguration profile = new JavaRun(projects.get(0), configuration, "");
    RunnerSettings settings = settingsByConfiguration.computeIfAbsent(configuration, n -> runner.createConfigurationData(null));
    SettingsEditor editor = runner.getSettingsEditor(executor, profile);
    // The editor's component is cast to the plugin's SettingsPanel; any other component throws
    // ClassCastException.
    SettingsPanel panel = (SettingsPanel) editor.createEditor();
    // Loads the stored settings into the panel, which the next line prints before any change is
    // made.
    editor.resetEditorFrom(settings);
    System.out.println("settings editor shows: " + panel.getSettings().toPropertiesString().trim());
    if (!text.isEmpty()) {
      // A typed \n becomes a line break, so one input line can hold several properties, e.g.
      // startup=12\nlaunch-ui=false.
      panel.setSettings(new ProfilerSettings(text.replace("\\n", "\n")));
    }
    // The panel's values are copied into the settings object before the editor is disposed.
    editor.applyEditorTo(settings);
    editor.disposeEditor();
    Element element = new Element("RunnerSettings");
    // The settings are written to XML and read into fresh settings, so the map ends up holding
    // what a saved and reloaded configuration would hold.
    settings.writeExternal(element);
    String xml = new XMLOutputter().outputString(element);
    System.out.println("saved: " + xml);
    RunnerSettings read = runner.createConfigurationData(null);
    read.readExternal(new SAXBuilder().build(new StringReader(xml)).getRootElement());
    settingsByConfiguration.put(configuration, read);
  }

  /** One user action; true until the IDE exits. */
  public boolean handle(String line) throws Exception {
    // At most three words, so the last keeps its spaces: 'profile app demo.App' gives the name app
    // and the main class demo.App, and 'settings app a=1 b=2' keeps 'a=1 b=2' whole.
    String[] words = line.trim().split("\\s+", 3);
    try {
      switch (words[0]) {
        case "profile":
          // Needs both a name word and a main class word.
          profile(new JavaRun(projects.get(0), words[1], words[2]));
          break;
        case "profile-external":
          profile(new ExternalSystemRunConfiguration(projects.get(0), words[1], words[2]));
          break;
        case "profile-remote":
          // A remote configuration takes only a name.
          profile(new RemoteConfiguration(projects.get(0), words[1]));
          break;
        case "settings":
          editSettings(words[1], words.length > 2 ? words[2] : "");
          break;
        case "exit":
          // Disposing the root disposes the application and every project environment created
          // under it.
          Disposer.dispose(root);
          return false;
        default:
          System.out.println("unknown action: " + line);
      }
    } catch (ExecutionException e) {
      // Only a failed start is reported and input goes on; any other exception leaves handle.
      System.out.println("Cannot start: " + e.getMessage());
    }
    return true;
  }

  public static void main(String[] args) throws Exception {
    // With no project folder, prints the usage and exits with code 2.
    if (args.length == 0) {
      System.out.println("usage: IdeaExample PROJECT_FOLDER... < actions");
      System.exit(2);
    }
    List<File> folders = new ArrayList<>();
    for (String a : args) {
      folders.add(new File(a));
    }
    IdeaExample ide = new IdeaExample(folders);
    // handle is the callback for each action line; it returns false on exit.
    UserActions.run(ide::handle);
  }

  /** The IDE's version, which the plugin logs at start. */
  static final class Info extends ApplicationInfo {
    /**
     * The build date is the current time, taken on each call.
     */
    public Calendar getBuildDate() { return Calendar.getInstance(); }
    /**
     * The build number 141.1532 is the same one getApiVersion gives.
     */
    public BuildNumber getBuild() { return BuildNumber.fromString("IU-141.1532"); }
    public String getApiVersion() { return "141.1532"; }
    public String getMajorVersion() { return "14"; }
    public String getMinorVersion() { return "1"; }
    public String getMicroVersion() { return "4"; }
    public String getPatchVersion() { return null; }
    public String getVersionName() { return "IntelliJ IDEA"; }
    public String getHelpURL() { return null; }
    public String getCompanyName() { return "JetBrains"; }
    public String getShortCompanyName() { return "JetBrains"; }
    public String getCompanyURL() { return null; }
    public String getJetbrainsTvUrl() { return null; }
    public String getEvalLicenseUrl() { return null; }
    public String getKeyConversionUrl() { return null; }
    public Rectangle getAboutLogoRect() { return null; }
    public boolean hasHelp() { return false; }
    public boolean hasContextHelp() { return false; }
    public String getFullVersion() { return VERSION; }
    public String getStrictVersion() { return VERSION; }
  }
}

/*
 * Runs the NetBeans plugin modules in one process. The constructor runs the start hooks under
 * Modules/Start, turns Maven repository indexing off, and restores each module installer whose
 * manifest names a class under com/alvero/. handle then performs one action per input line:
 * showing and applying the plugin's options pages, starting a server in profile mode through the
 * profiler the plugin wraps, opening and indexing a project, running the Maven Profile action, and
 * finding a Java platform. The nested public classes supply services the plugin looks up, and the
 * opened projects and their source paths are kept in lists that later actions read.
 */
package com.alvero.examples;

import com.alvero.ideplugin.ProfilerSettings;
import com.alvero.ideplugin.SettingsPanel;
import com.alvero.plugin.netbeans70.JeeProfiler;
import com.alvero.plugin.netbeans70.maven.ProfileMavenAction;
import com.alvero.plugin.netbeans70.navigate.NetBeansProjects;
import com.alvero.plugin.netbeans70.settings.AlveRoProfilerSettings2;
import java.awt.Dialog;
import java.awt.Image;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.jar.Manifest;
import java.util.prefs.AbstractPreferences;
import java.util.prefs.Preferences;
import javax.enterprise.deploy.model.DeployableObject;
import javax.swing.SwingUtilities;
import javax.enterprise.deploy.shared.DConfigBeanVersionType;
import javax.enterprise.deploy.shared.ModuleType;
import javax.enterprise.deploy.spi.DeploymentConfiguration;
import javax.enterprise.deploy.spi.DeploymentManager;
import javax.enterprise.deploy.spi.Target;
import javax.enterprise.deploy.spi.TargetModuleID;
import javax.enterprise.deploy.spi.factories.DeploymentFactory;
import javax.enterprise.deploy.spi.status.ProgressListener;
import javax.enterprise.deploy.spi.status.ProgressObject;
import org.netbeans.api.java.classpath.ClassPath;
import org.netbeans.api.java.classpath.GlobalPathRegistry;
import org.netbeans.api.java.platform.JavaPlatform;
import org.netbeans.api.java.platform.Specification;
import org.netbeans.modules.j2ee.deployment.devmodules.api.Deployment;
import org.netbeans.modules.j2ee.deployment.impl.ServerRegistry;
import org.netbeans.modules.j2ee.deployment.plugins.api.InstanceProperties;
import org.netbeans.modules.j2ee.deployment.plugins.spi.J2eePlatformFactory;
import org.netbeans.modules.j2ee.deployment.plugins.spi.J2eePlatformImpl;
import org.netbeans.modules.j2ee.deployment.profiler.api.ProfilerServerSettings;
import org.netbeans.modules.j2ee.deployment.profiler.api.ProfilerSupport;
import org.netbeans.modules.j2ee.deployment.profiler.spi.Profiler;
import org.netbeans.modules.java.platform.implspi.JavaPlatformProvider;
import org.netbeans.modules.maven.indexer.api.RepositoryPreferences;
import org.netbeans.modules.parsing.api.indexing.IndexingManager;
import org.netbeans.spi.java.classpath.ClassPathProvider;
import org.netbeans.spi.java.classpath.support.ClassPathSupport;
import org.netbeans.api.project.Project;
import org.netbeans.api.project.ProjectInformation;
import org.netbeans.api.project.ProjectManager;
import org.netbeans.spi.project.ui.LogicalViewProvider;
import org.netbeans.spi.options.OptionsCategory;
import org.netbeans.spi.options.OptionsPanelController;
import org.netbeans.spi.project.libraries.LibraryImplementation;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.modules.InstalledFileLocator;
import org.openide.modules.ModuleInstall;
import org.openide.modules.SpecificationVersion;
import org.openide.nodes.Node;
import org.openide.util.Lookup;
import org.openide.util.NbPreferences;
import org.openide.util.actions.SystemAction;
import org.openide.util.lookup.Lookups;
import org.openide.windows.IOProvider;
import org.openide.windows.InputOutput;
import org.openide.windows.OutputListener;
import org.openide.windows.OutputWriter;

/**
 * Does NetBeans 7.0's part: what the IDE's other modules provide is registered through
 * META-INF/services and META-INF/generated-layer.xml on this class path (the IDE profiler, this
 * JDK as the Java platform, preferences, dialogs, output, the opened projects' class paths, the
 * IDE's installed files, and a server plugin with one server instance); the modules' start hooks
 * and the module installer named in the module's manifest run; each line of standard input is the
 * user's action.
 */
public final class NetBeansExample {
  /**
   * The server URL used when server-profile has no argument; Servers handles the demo: prefix.
   */
  static final String SERVER = "demo:server";
  /**
   * Filled by open; maven offers Profile only for projects in this list.
   */
  final List<Project> opened = new ArrayList<>();

  public NetBeansExample() throws Exception {
    // The IDE's user folder, where the Java index goes.
    if (System.getProperty("netbeans.user") == null) {
      // A new temporary folder unless netbeans.user is already set, so each run builds its index
      // from scratch.
      System.setProperty("netbeans.user", Files.createTempDirectory("netbeans-user").toString());
    }
    // Maps the java extension to the text/x-java MIME type.
    FileUtil.setMIMEType("java", "text/x-java");
    // The module system runs the modules' @OnStart hooks: they start the indexer.
    for (Runnable hook : Lookups.forPath("Modules/Start").lookupAll(Runnable.class)) {
      hook.run();
    }
    // Off, as in Options: the Maven repository index needs Lucene 5, which can't share one class
    // path with the Java index's Lucene 3.
    RepositoryPreferences.setIndexRepositories(false);
    // The module system reads the installer from the module's manifest and runs it.
    for (URL url : Collections.list(getClass().getClassLoader().getResources("META-INF/MANIFEST.MF"))) {
      String installer = new Manifest(url.openStream()).getMainAttributes().getValue("OpenIDE-Module-Install");
      if (installer != null && installer.startsWith("com/alvero/")) {
        ((ModuleInstall) Class.forName(installer.replace(".class", "").replace('/', '.')).getConstructor().newInstance()).restored();
      }
    }
  }

  /** One user action; true until the IDE exits. */
  public boolean handle(String line) throws Exception {
    // At most two words, so the argument keeps its spaces.
    String[] words = line.trim().split("\\s+", 2);
    String argument = words.length > 1 ? words[1] : "";
    switch (words[0]) {
      case "options":
        // Walks the option categories registered under OptionsDialog, skipping every class outside
        // com.alvero.
        for (OptionsCategory category : Lookups.forPath("OptionsDialog").lookupAll(OptionsCategory.class)) {
          if (!category.getClass().getName().startsWith("com.alvero.")) {
            continue;
          }
          System.out.println("options page: " + category.getCategoryName() + " (" + category.getTitle() + "), icon "
              + category.getIcon().getIconWidth() + "x" + category.getIcon().getIconHeight());
          // The controller's component is cast to the plugin's SettingsPanel, and update loads the
          // stored settings into it before they are printed.
          OptionsPanelController controller = category.create();
          SettingsPanel panel = (SettingsPanel) controller.getComponent(Lookup.EMPTY);
          controller.update();
          System.out.println("page shows: " + panel.getSettings().toPropertiesString().trim());
          if (!argument.isEmpty()) {
            // A typed \n becomes a line break; isChanged is printed for the new settings before
            // applyChanges stores them.
            panel.setSettings(new ProfilerSettings(argument.replace("\\n", "\n")));
            System.out.println("changed: " + controller.isChanged());
            controller.applyChanges();
          }
          // Read from the plugin's storage after any change was applied, so it shows what was
          // saved.
          System.out.println("stored: " + AlveRoProfilerSettings2.getExternalizedOptions().trim());
        }
        break;
      case "server-profile":
        // What the Maven launch does for a Java EE project, then the server starts in profile mode.
        System.out.println("profiler wrapped: " + JeeProfiler.patchLookup());
        // The plugin's enabled flag stays false for the rest of this action and is set back to
        // true at its end.
        JeeProfiler.enabled = false;
        // The profiler the default lookup returns once patchLookup has run; its settings, state
        // and shutdown are used below.
        Profiler profiler = Lookup.getDefault().lookup(Profiler.class);
        // The argument is a URL followed by NAME=VALUE properties, e.g. 'demo:xhk2
        // java.platform=default_platform' stores that property on instance demo:xhk2.
        String[] server = argument.isEmpty() ? new String[] {SERVER} : argument.split("\\s+");
        String url = server[0];
        // The URL is also the display name; an instance that already exists keeps its earlier
        // properties.
        Servers.add(url, url);
        // The server's own settings, as its Add Server wizard stores them with the instance.
        InstanceProperties instance = InstanceProperties.getInstanceProperties(url);
        for (int i = 1; i < server.length; i++) {
          // Split at the first '=', so a value may contain '='; a property without '=' throws
          // ArrayIndexOutOfBoundsException.
          String[] property = server[i].split("=", 2);
          instance.setProperty(property[0], property[1]);
        }
        // The IDE starts the server through its deployment API, which sets up its Java EE platform.
        System.out.println("server platform: " + Deployment.getDefault().getServerInstance(url).getJ2eePlatform().getDisplayName());
        // Taken from the profiler looked up above, for this instance URL.
        ProfilerServerSettings settings = profiler.getSettings(url);
        System.out.println("server " + url + " starts on " + settings.getJavaPlatform().getDisplayName() + " with " + String.join(" ", settings.getJvmArgs()));
        System.out.println("profiler state: " + profiler.getState());
        // The IDE waits for the server to stop, then drops its listener, so none is left to hear later re-fires.
        CountDownLatch stopped = new CountDownLatch(1);
        ProgressListener listener = e -> {
          System.out.println("server: " + e.getDeploymentStatus().getMessage());
          stopped.countDown();
        };
        ProgressObject shutdown = profiler.shutdown();
        shutdown.addProgressListener(listener);
        // Waits at most ten seconds, so a server that reports nothing still lets the action
        // finish.
        stopped.await(10, TimeUnit.SECONDS);
        shutdown.removeProgressListener(listener);
        JeeProfiler.enabled = true;
        break;
      case "open":
        // The IDE registers an open project's source root and indexes it.
        FileObject projectFolder = FileUtil.toFileObject(FileUtil.normalizeFile(new File(argument)));
        // The argument is a project folder, and its src subfolder becomes the source root.
        FileObject root = projectFolder.getFileObject("src");
        ClassPath source = ClassPathSupport.createClassPath(root);
        // Added to the shared list before indexing, so ProjectClassPaths can answer for files
        // under this root while they are indexed.
        ProjectClassPaths.SOURCES.add(source);
        GlobalPathRegistry.getDefault().register(ClassPath.SOURCE, new ClassPath[] {source});
        // The boot path is this JDK's java.base classes.
        GlobalPathRegistry.getDefault().register(ClassPath.BOOT, new ClassPath[] {Platforms.JDK.getBootstrapLibraries()});
        // Blocks until the whole root is indexed; the null file list and the true flag ask for a
        // full scan.
        IndexingManager.getDefault().refreshIndexAndWait(root.toURL(), null, true);
        System.out.println("indexed " + root.getPath());
        Project project = ProjectManager.getDefault().findProject(projectFolder);
        // A folder that no project type recognizes is indexed but not added to opened.
        if (project != null) {
          opened.add(project);
          System.out.println("project: " + shownName(project));
        }
        break;
      case "maven":
        FileObject folder = FileUtil.toFileObject(FileUtil.normalizeFile(new File(argument)));
        // A path that is not a folder on disk, or a folder without a project, gives a null owner.
        Project owner = folder == null ? null : ProjectManager.getDefault().findProject(folder);
        // The context menu of the open project's node; the IDE puts Profile on a Maven project's.
        Node node = opened.contains(owner) ? owner.getLookup().lookup(LogicalViewProvider.class).createLogicalView() : null;
        // Only a project opened with open gets a node, from its logical view provider.
        ProfileMavenAction profile = SystemAction.get(ProfileMavenAction.class);
        // Profile must be among the node's context actions; otherwise the path is reported as not
        // an open Maven project.
        if (node == null || !Arrays.asList(node.getActions(true)).contains(profile)) {
          System.out.println("no Profile item: " + argument + " is not an open Maven project");
          break;
        }
        // The action is made for the node alone and performed on the event thread with no event,
        // and this call waits until it returns.
        SwingUtilities.invokeAndWait(() -> profile.createContextAwareInstance(Lookups.singleton(node)).actionPerformed(null));
        break;
      case "platform":
        // An empty argument is passed as null; Jdk reports default_platform as its
        // platform.ant.name.
        JavaPlatform platform = NetBeansProjects.findPlatformByAntName(argument.isEmpty() ? null : argument);
        System.out.println("platform: " + (platform == null ? "none" : platform.getDisplayName()));
        break;
      case "exit":
        return false;
      default:
        System.out.println("unknown action: " + line);
    }
    return true;
  }

  /** The name the Projects window shows, once the project's type has worked it out. */
  static String shownName(Project project) throws InterruptedException {
    // The listener is added before the name is compared, so a change made in between still counts
    // down. While the display name still equals the folder's display name, this waits up to thirty
    // seconds, and any property change ends the wait.
    ProjectInformation information = project.getLookup().lookup(ProjectInformation.class);
    CountDownLatch named = new CountDownLatch(1);
    information.addPropertyChangeListener(e -> named.countDown());
    if (information.getDisplayName().equals(FileUtil.getFileDisplayName(project.getProjectDirectory()))) {
      named.await(30, TimeUnit.SECONDS);
    }
    return information.getDisplayName();
  }

  public static void main(String[] args) throws Exception {
    NetBeansExample ide = new NetBeansExample();
    UserActions.run(ide::handle);
  }

  /** The IDE's own profiler, which the plugin wraps. */
  public static final class IdeProfiler implements Profiler {
    public void notifyStarting() {
    }

    public boolean attachProfiler(Map settings) {
      return true;
    }

    public ProfilerServerSettings getSettings(String instanceUrl) {
      // Passes forceRestart as false; the two-argument form does not read it.
      return getSettings(instanceUrl, false);
    }

    public ProfilerServerSettings getSettings(String instanceUrl, boolean forceRestart) {
      // Every instance gets the default Java platform, the single JVM argument
      // -agentpath:netbeans-profiler, and an empty last array.
      return new ProfilerServerSettings(JavaPlatform.getDefault(), new String[] {"-agentpath:netbeans-profiler"}, new String[0]);
    }

    public int getState() {
      // Always reports the inactive state.
      return ProfilerSupport.STATE_INACTIVE;
    }

    public ProgressObject shutdown() {
      return null;
    }
  }

  /** This JDK, as the IDE's only Java platform. */
  public static final class Platforms implements JavaPlatformProvider {
    /**
     * One shared Jdk, so the installed platform and the default platform are the same object, and
     * the same boot path is used everywhere.
     */
    static final JavaPlatform JDK = new Jdk();

    public JavaPlatform[] getInstalledPlatforms() {
      return new JavaPlatform[] {JDK};
    }

    public JavaPlatform getDefaultPlatform() {
      return JDK;
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
    }
  }

  static final class Jdk extends JavaPlatform {
    /**
     * The java.home folder as a file object; the install folder and tool lookups start from it.
     */
    final FileObject home = FileUtil.toFileObject(FileUtil.normalizeFile(new File(System.getProperty("java.home"))));
    final ClassPath boot;

    Jdk() {
      // The JDK's own classes, as its java.base module ships them.
      try {
        // The jar: URL points at the classes folder inside jmods/java.base.jmod; a malformed URL
        // becomes an IllegalStateException.
        boot = ClassPathSupport.createClassPath(new URL("jar:" + new File(System.getProperty("java.home"), "jmods/java.base.jmod").toURI() + "!/classes/"));
      } catch (java.net.MalformedURLException e) {
        throw new IllegalStateException(e);
      }
    }

    public String getDisplayName() {
      // e.g. JDK 17 on a Java 17 runtime.
      return "JDK " + System.getProperty("java.specification.version");
    }

    public Map<String, String> getProperties() {
      // The only property is the Ant name default_platform.
      return Collections.singletonMap("platform.ant.name", "default_platform");
    }

    public ClassPath getBootstrapLibraries() {
      return boot;
    }

    public ClassPath getStandardLibraries() {
      return ClassPath.EMPTY;
    }

    public String getVendor() {
      return System.getProperty("java.vendor");
    }

    public Specification getSpecification() {
      return new Specification("j2se", new SpecificationVersion(System.getProperty("java.specification.version")));
    }

    public Collection<FileObject> getInstallFolders() {
      return Collections.singleton(home);
    }

    public FileObject findTool(String name) {
      // e.g. findTool("java") gives java.home/bin/java, or null when no such file exists.
      return home.getFileObject("bin/" + name);
    }

    public ClassPath getSourceFolders() {
      return ClassPathSupport.createClassPath(new FileObject[0]);
    }

    public List<URL> getJavadocFolders() {
      return Collections.emptyList();
    }
  }

  /** The class paths of the opened projects' files: their source root and this JDK. */
  public static final class ProjectClassPaths implements ClassPathProvider {
    /**
     * Filled by open; static, so the provider instance created by the lookup sees the same list.
     */
    static final List<ClassPath> SOURCES = new ArrayList<>();

    /**
     * The first source path that owns the file decides: SOURCE gives that path, BOOT the JDK
     * classes, and any other type an empty path. A file under no opened root gives null, which
     * leaves the answer to other providers.
     */
    public ClassPath findClassPath(FileObject file, String type) {
      for (ClassPath source : SOURCES) {
        if (source.findOwnerRoot(file) != null) {
          return type.equals(ClassPath.SOURCE) ? source
              : type.equals(ClassPath.BOOT) ? Platforms.JDK.getBootstrapLibraries() : ClassPath.EMPTY;
        }
      }
      return null;
    }
  }

  /** The files the IDE installs: its Maven, and the Maven module's own files from its .nbm. */
  public static final class InstalledFiles extends InstalledFileLocator {
    public File locate(String relativePath, String codeNameBase, boolean localized) {
      // The maven path maps to one fixed folder; any other path is looked up as a resource under
      // /netbeans/ and turned into its file or archive, or null when there is none.
      if (relativePath.equals("maven")) {
        return new File("/usr/share/maven");
      }
      URL url = getClass().getResource("/netbeans/" + relativePath);
      return url == null ? null : FileUtil.archiveOrDirForURL(url);
    }
  }

  /** The output window: each line printed; a run's input is empty. */
  public static final class Output extends IOProvider {
    /**
     * Every request, whatever its name, gets a new Tab whose output goes to standard output and
     * whose input is empty.
     */
    public InputOutput getIO(String name, boolean newIO) {
      return new Tab();
    }

    public OutputWriter getStdOut() {
      return new Lines();
    }
  }

  static final class Tab implements InputOutput {
    public OutputWriter getOut() {
      return new Lines();
    }

    public Reader getIn() {
      return new StringReader("");
    }

    public OutputWriter getErr() {
      return new Lines();
    }

    public void closeInputOutput() {
    }

    public boolean isClosed() {
      return false;
    }

    public void setOutputVisible(boolean value) {
    }

    public void setErrVisible(boolean value) {
    }

    public void setInputVisible(boolean value) {
    }

    public void select() {
    }

    public boolean isErrSeparated() {
      return false;
    }

    public void setErrSeparated(boolean value) {
    }

    public boolean isFocusTaken() {
      return false;
    }

    public void setFocusTaken(boolean value) {
    }

    /**
     * Gives a new empty reader, the same as getIn.
     */
    public Reader flushReader() {
      return getIn();
    }
  }

  static final class Lines extends OutputWriter {
    Lines() {
      // Writes straight to System.out; close does nothing, so closing a tab's writer leaves
      // standard output open.
      super(new Writer() {
        public void write(char[] chars, int offset, int length) {
          System.out.print(new String(chars, offset, length));
        }

        public void flush() {
          System.out.flush();
        }

        public void close() {
        }
      });
    }

    /**
     * The listener is dropped and only the text is printed.
     */
    public void println(String s, OutputListener l) {
      println(s);
    }

    public void reset() {
    }
  }

  /** Preferences kept in memory, so the example never writes into the user's home. */
  public static final class MemoryPreferences implements NbPreferences.Provider {
    /**
     * One root shared by every use of this provider, kept in memory for the life of the process.
     */
    static final Preferences ROOT = new Node(null, "");

    public Preferences preferencesForModule(Class cls) {
      // A module's node path is its class's package with slashes, e.g. package com.alvero.x gives
      // com/alvero/x.
      return ROOT.node(cls.getPackage().getName().replace('.', '/'));
    }

    public Preferences preferencesRoot() {
      return ROOT;
    }

    static final class Node extends AbstractPreferences {
      final Map<String, String> values = new HashMap<>();
      final Map<String, Node> children = new HashMap<>();

      Node(Node parent, String name) {
        super(parent, name);
      }

      protected void putSpi(String key, String value) {
        values.put(key, value);
      }

      protected String getSpi(String key) {
        return values.get(key);
      }

      protected void removeSpi(String key) {
        values.remove(key);
      }

      protected void removeNodeSpi() {
      }

      protected String[] keysSpi() {
        return values.keySet().toArray(new String[0]);
      }

      protected String[] childrenNamesSpi() {
        return children.keySet().toArray(new String[0]);
      }

      protected AbstractPreferences childSpi(String name) {
        // Children are created on first request and kept, so asking for the same name again
        // returns the same node with its values.
        return children.computeIfAbsent(name, n -> new Node(this, n));
      }

      /**
       * Sync and flush have nothing to do for values held only in memory.
       */
      protected void syncSpi() {
      }

      protected void flushSpi() {
      }
    }
  }

  /** Dialogs: the IDE shows them; here they are printed. */
  public static final class Dialogs extends DialogDisplayer {
    /**
     * volatile, so a message recorded on one thread is seen by a reader on another.
     */
    static volatile Object lastMessage;

    public Object notify(NotifyDescriptor descriptor) {
      // Every notification is recorded, printed and answered with OK at once.
      lastMessage = descriptor.getMessage();
      System.out.println("dialog: " + descriptor.getMessage());
      return NotifyDescriptor.OK_OPTION;
    }

    public Dialog createDialog(DialogDescriptor descriptor) {
      // Full dialogs are refused with UnsupportedOperationException.
      throw new UnsupportedOperationException("no dialogs here");
    }
  }

  /**
   * The server plugin: URLs demo:NAME; a NAME ending in hk2 is a GlassFish-like server, one ending
   * in wl a WebLogic-like one.
   */
  public static final class Servers implements DeploymentFactory {
    public boolean handlesURI(String uri) {
      // Only URIs that start with demo: belong to this plugin; null is refused.
      return uri != null && uri.startsWith("demo:");
    }

    public DeploymentManager getDeploymentManager(String uri, String user, String password) {
      // The user and password are ignored, so connected and disconnected managers are the same.
      return getDisconnectedDeploymentManager(uri);
    }

    public DeploymentManager getDisconnectedDeploymentManager(String uri) {
      // Chosen by how the URL ends: demo:xhk2 gives the hk2 manager, demo:xwl the wl manager, and
      // anything else the plain one.
      return uri.endsWith("hk2") ? new DemoHk2DeploymentManager(uri)
          : uri.endsWith("wl") ? new DemoWLDeploymentManager(uri) : new DemoDeploymentManager(uri);
    }

    public String getDisplayName() {
      return "Demo Server";
    }

    public String getProductVersion() {
      return "1.0";
    }

    /** Adds a server instance, as the Add Server wizard does. */
    static void add(String url, String name) throws Exception {
      // Creates the instance with user admin and an empty password only when the registry has none
      // for this URL, so repeated server-profile actions reuse the instance and its earlier
      // properties.
      if (ServerRegistry.getInstance().getServerInstance(url) == null) {
        InstanceProperties.createInstanceProperties(url, "admin", "", name);
      }
    }
  }

  public static class DemoDeploymentManager implements DeploymentManager {
    /**
     * The instance URL the subclasses use to read that instance's properties.
     */
    final String url;

    DemoDeploymentManager(String url) {
      this.url = url;
    }

    public Target[] getTargets() {
      return new Target[0];
    }

    public TargetModuleID[] getRunningModules(ModuleType type, Target[] targets) {
      return new TargetModuleID[0];
    }

    public TargetModuleID[] getNonRunningModules(ModuleType type, Target[] targets) {
      return new TargetModuleID[0];
    }

    public TargetModuleID[] getAvailableModules(ModuleType type, Target[] targets) {
      return new TargetModuleID[0];
    }

    public DeploymentConfiguration createConfiguration(DeployableObject object) {
      return null;
    }

    public ProgressObject distribute(Target[] targets, File archive, File plan) {
      return null;
    }

    public ProgressObject distribute(Target[] targets, java.io.InputStream archive, java.io.InputStream plan) {
      return null;
    }

    public ProgressObject distribute(Target[] targets, ModuleType type, java.io.InputStream archive, java.io.InputStream plan) {
      return null;
    }

    public ProgressObject start(TargetModuleID[] ids) {
      return null;
    }

    public ProgressObject stop(TargetModuleID[] ids) {
      return null;
    }

    public ProgressObject undeploy(TargetModuleID[] ids) {
      return null;
    }

    public boolean isRedeploySupported() {
      return false;
    }

    public ProgressObject redeploy(TargetModuleID[] ids, File archive, File plan) {
      return null;
    }

    public ProgressObject redeploy(TargetModuleID[] ids, java.io.InputStream archive, java.io.InputStream plan) {
      return null;
    }

    public void release() {
    }

    public Locale getDefaultLocale() {
      return Locale.getDefault();
    }

    public Locale getCurrentLocale() {
      return Locale.getDefault();
    }

    public void setLocale(Locale locale) {
    }

    public Locale[] getSupportedLocales() {
      return new Locale[] {Locale.getDefault()};
    }

    public boolean isLocaleSupported(Locale locale) {
      return true;
    }

    public DConfigBeanVersionType getDConfigBeanVersion() {
      // Reports V5 and accepts any version.
      return DConfigBeanVersionType.V5;
    }

    public boolean isDConfigBeanVersionSupported(DConfigBeanVersionType version) {
      return true;
    }

    public void setDConfigBeanVersion(DConfigBeanVersionType version) {
    }
  }

  /** A GlassFish-like server: its settings, java.platform among them, are the instance's properties. */
  public static final class DemoHk2DeploymentManager extends DemoDeploymentManager {
    DemoHk2DeploymentManager(String url) {
      super(url);
    }

    private CommonServerSupport getCommonServerSupport() {
      // Each call gives a new support object, which reads the instance's properties at the time it
      // is asked.
      return new CommonServerSupport();
    }

    final class CommonServerSupport {
      private Map<String, String> getInstanceProperties() {
        // Copies every property of the instance into a new map, so later changes to the instance
        // do not show in the copy.
        InstanceProperties instance = InstanceProperties.getInstanceProperties(url);
        Map<String, String> properties = new HashMap<>();
        for (Object name : Collections.list(instance.propertyNames())) {
          properties.put((String) name, instance.getProperty((String) name));
        }
        return properties;
      }
    }
  }

  /** A WebLogic-like server: its domainRoot and vendor are the instance's properties. */
  public static final class DemoWLDeploymentManager extends DemoDeploymentManager {
    DemoWLDeploymentManager(String url) {
      super(url);
    }

    private InstanceProperties getInstanceProperties() {
      // Gives the registry's properties for this URL directly, not a copy.
      return InstanceProperties.getInstanceProperties(url);
    }
  }

  /** The server's Java EE platform: it runs on the IDE's default Java platform. */
  public static final class ServerPlatforms extends J2eePlatformFactory {
    public J2eePlatformImpl getJ2eePlatformImpl(DeploymentManager manager) {
      return new J2eePlatformImpl() {
        public LibraryImplementation[] getLibraries() {
          return new LibraryImplementation[0];
        }

        public String getDisplayName() {
          return "Demo Server";
        }

        public Image getIcon() {
          return null;
        }

        public File[] getPlatformRoots() {
          return new File[0];
        }

        public File[] getToolClasspathEntries(String tool) {
          return new File[0];
        }

        public boolean isToolSupported(String tool) {
          return false;
        }

        public Set getSupportedJavaPlatformVersions() {
          // Java version 17 is the only supported version listed.
          return Collections.singleton("17");
        }

        public JavaPlatform getJavaPlatform() {
          // The platform names no Java platform of its own.
          return null;
        }
      };
    }
  }
}

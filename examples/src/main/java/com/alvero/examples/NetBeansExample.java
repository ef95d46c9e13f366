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
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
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
import javax.enterprise.deploy.spi.status.ProgressObject;
import org.netbeans.api.java.classpath.ClassPath;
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
import org.netbeans.spi.java.classpath.support.ClassPathSupport;
import org.netbeans.api.project.Project;
import org.netbeans.api.project.ProjectInformation;
import org.netbeans.spi.options.OptionsCategory;
import org.netbeans.spi.project.ProjectFactory;
import org.netbeans.spi.project.ProjectState;
import org.netbeans.spi.options.OptionsPanelController;
import org.netbeans.spi.project.libraries.LibraryImplementation;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.modules.ModuleInstall;
import org.openide.util.Lookup;
import org.openide.util.NbPreferences;
import org.openide.util.lookup.Lookups;

/**
 * Does NetBeans 7.0's part: what the IDE's other modules provide is registered through
 * META-INF/services and META-INF/generated-layer.xml on this class path (the IDE profiler, this
 * JDK as the Java platform, preferences, dialogs, and a server plugin with one server instance);
 * the module installer named in the module's manifest runs; each line of standard input is the
 * user's action.
 */
public final class NetBeansExample {
  static final String SERVER = "demo:server";

  public NetBeansExample() throws Exception {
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
    String[] words = line.trim().split("\\s+", 2);
    String argument = words.length > 1 ? words[1] : "";
    switch (words[0]) {
      case "options":
        for (OptionsCategory category : Lookups.forPath("OptionsDialog").lookupAll(OptionsCategory.class)) {
          if (!category.getClass().getName().startsWith("com.alvero.")) {
            continue;
          }
          System.out.println("options page: " + category.getCategoryName() + " (" + category.getTitle() + "), icon "
              + category.getIcon().getIconWidth() + "x" + category.getIcon().getIconHeight());
          OptionsPanelController controller = category.create();
          SettingsPanel panel = (SettingsPanel) controller.getComponent(Lookup.EMPTY);
          controller.update();
          System.out.println("page shows: " + panel.getSettings().toPropertiesString().trim());
          if (!argument.isEmpty()) {
            panel.setSettings(new ProfilerSettings(argument.replace("\\n", "\n")));
            System.out.println("changed: " + controller.isChanged());
            controller.applyChanges();
          }
          System.out.println("stored: " + AlveRoProfilerSettings2.getExternalizedOptions().trim());
        }
        break;
      case "server-profile":
        // What the Maven launch does for a Java EE project, then the server starts in profile mode.
        System.out.println("profiler wrapped: " + JeeProfiler.patchLookup());
        JeeProfiler.enabled = false;
        Profiler profiler = Lookup.getDefault().lookup(Profiler.class);
        String url = argument.isEmpty() ? SERVER : argument;
        Servers.add(url, url);
        // The IDE starts the server through its deployment API, which sets up its Java EE platform.
        System.out.println("server platform: " + Deployment.getDefault().getServerInstance(url).getJ2eePlatform().getDisplayName());
        ProfilerServerSettings settings = profiler.getSettings(url);
        System.out.println("server " + url + " starts on " + settings.getJavaPlatform().getDisplayName() + " with " + String.join(" ", settings.getJvmArgs()));
        System.out.println("profiler state: " + profiler.getState());
        profiler.shutdown().addProgressListener(e -> System.out.println("server: " + e.getDeploymentStatus().getMessage()));
        JeeProfiler.enabled = true;
        break;
      case "maven":
        FileObject folder = FileUtil.toFileObject(FileUtil.normalizeFile(new File(argument)));
        // The context menu of the project's node: its actions work on that node.
        Lookup context = Lookups.singleton(DataObject.find(folder).getNodeDelegate());
        SwingUtilities.invokeAndWait(() -> new ProfileMavenAction().createContextAwareInstance(context).actionPerformed(null));
        break;
      case "platform":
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
      return getSettings(instanceUrl, false);
    }

    public ProfilerServerSettings getSettings(String instanceUrl, boolean forceRestart) {
      return new ProfilerServerSettings(JavaPlatform.getDefault(), new String[] {"-agentpath:netbeans-profiler"}, new String[0]);
    }

    public int getState() {
      return ProfilerSupport.STATE_INACTIVE;
    }

    public ProgressObject shutdown() {
      return null;
    }
  }

  /** This JDK, as the IDE's only Java platform. */
  public static final class Platforms implements JavaPlatformProvider {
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
    final FileObject home = FileUtil.toFileObject(FileUtil.normalizeFile(new File(System.getProperty("java.home"))));

    public String getDisplayName() {
      return "JDK " + System.getProperty("java.specification.version");
    }

    public Map<String, String> getProperties() {
      return Collections.singletonMap("platform.ant.name", "default_platform");
    }

    public ClassPath getBootstrapLibraries() {
      return ClassPath.EMPTY;
    }

    public ClassPath getStandardLibraries() {
      return ClassPath.EMPTY;
    }

    public String getVendor() {
      return System.getProperty("java.vendor");
    }

    public Specification getSpecification() {
      return new Specification("j2se", null);
    }

    public Collection<FileObject> getInstallFolders() {
      return Collections.singleton(home);
    }

    public FileObject findTool(String name) {
      return home.getFileObject("bin/" + name);
    }

    public ClassPath getSourceFolders() {
      return ClassPathSupport.createClassPath(new FileObject[0]);
    }

    public List<URL> getJavadocFolders() {
      return Collections.emptyList();
    }
  }

  /** Preferences kept in memory, so the example never writes into the user's home. */
  public static final class MemoryPreferences implements NbPreferences.Provider {
    static final Preferences ROOT = new Node(null, "");

    public Preferences preferencesForModule(Class cls) {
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
        return children.computeIfAbsent(name, n -> new Node(this, n));
      }

      protected void syncSpi() {
      }

      protected void flushSpi() {
      }
    }
  }

  /** Dialogs: the IDE shows them; here they are printed. */
  public static final class Dialogs extends DialogDisplayer {
    static volatile Object lastMessage;

    public Object notify(NotifyDescriptor descriptor) {
      lastMessage = descriptor.getMessage();
      System.out.println("dialog: " + descriptor.getMessage());
      return NotifyDescriptor.OK_OPTION;
    }

    public Dialog createDialog(DialogDescriptor descriptor) {
      throw new UnsupportedOperationException("no dialogs here");
    }
  }

  /**
   * Folders with a pom.xml are projects. The IDE's Maven project type is not here, so these
   * projects have only a name.
   */
  public static final class PomProjects implements ProjectFactory {
    public boolean isProject(FileObject folder) {
      return folder.getFileObject("pom.xml") != null;
    }

    public Project loadProject(FileObject folder, ProjectState state) {
      if (!isProject(folder)) {
        return null;
      }
      return new Project() {
        public FileObject getProjectDirectory() {
          return folder;
        }

        public Lookup getLookup() {
          return Lookups.singleton(new ProjectInformation() {
            public String getName() {
              return folder.getName();
            }

            public String getDisplayName() {
              return folder.getName();
            }

            public javax.swing.Icon getIcon() {
              return null;
            }

            public Project getProject() {
              return loadProject(folder, state);
            }

            public void addPropertyChangeListener(PropertyChangeListener l) {
            }

            public void removePropertyChangeListener(PropertyChangeListener l) {
            }
          });
        }
      };
    }

    public void saveProject(Project project) {
    }
  }

  /** The server plugin: URLs demo:NAME; a NAME ending in hk2 is a GlassFish-like server. */
  public static final class Servers implements DeploymentFactory {
    public boolean handlesURI(String uri) {
      return uri != null && uri.startsWith("demo:");
    }

    public DeploymentManager getDeploymentManager(String uri, String user, String password) {
      return getDisconnectedDeploymentManager(uri);
    }

    public DeploymentManager getDisconnectedDeploymentManager(String uri) {
      return uri.endsWith("hk2") ? new DemoHk2DeploymentManager() : new DemoDeploymentManager();
    }

    public String getDisplayName() {
      return "Demo Server";
    }

    public String getProductVersion() {
      return "1.0";
    }

    /** Adds a server instance, as the Add Server wizard does. */
    static void add(String url, String name) throws Exception {
      if (ServerRegistry.getInstance().getServerInstance(url) == null) {
        InstanceProperties.createInstanceProperties(url, "admin", "", name);
      }
    }
  }

  public static class DemoDeploymentManager implements DeploymentManager {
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
      return DConfigBeanVersionType.V5;
    }

    public boolean isDConfigBeanVersionSupported(DConfigBeanVersionType version) {
      return true;
    }

    public void setDConfigBeanVersion(DConfigBeanVersionType version) {
    }
  }

  public static final class DemoHk2DeploymentManager extends DemoDeploymentManager {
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
          return Collections.singleton("17");
        }

        public JavaPlatform getJavaPlatform() {
          return null;
        }
      };
    }
  }
}

/*
 * Integrates a profiler launch feature into the IDE's Run menu, toolbar submenu and context menus.
 * initialize registers the single instance as controller, observer and listener and creates the
 * profile actions. The IDE then calls update to set each action's enabled state and label, and
 * handleEvent to perform it; both dispatch on the action's command id. Every run command ends in
 * startProfiling, which prepares a Context and starts a LaunchThread, while the settings command
 * opens the project properties dialog. The most recently used (MRU) project, run configuration and
 * target are kept in the workspace's user properties: prepareContext writes them, and
 * findMruProject, describeRunConfig and withMruRunConfig read them back to label and relaunch.
 */
package com.alvero.jdeveloper11g2Plugin;

import com.alvero.util.ObjectRef;
import com.alvero.util.Strings;
import com.alvero.ideplugin.IdeLogger;
import com.alvero.ideplugin.PluginServer;

import java.awt.EventQueue;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import oracle.ide.Addin;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.IdeConstants;
import oracle.ide.cmd.ExitCommand;
import oracle.ide.cmd.ShutdownHook;
import oracle.ide.compiler.BuildSystemListener;
import oracle.ide.compiler.Compiler;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.exception.SingletonClassException;
import oracle.ide.model.Node;
import oracle.ide.model.NodeFactory;
import oracle.ide.model.Observer;
import oracle.ide.model.Project;
import oracle.ide.model.UpdateMessage;
import oracle.ide.model.WorkingSet;
import oracle.ide.model.WorkingSets;
import oracle.ide.model.Workspace;
import oracle.ide.model.panels.ProjectPropertiesDialog;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.ide.runner.RunProcess;
import oracle.ide.runner.Runner;
import oracle.ide.view.ActiveViewEvent;
import oracle.ide.view.ActiveViewListener;
import oracle.ide.view.View;
import oracle.ide.view.ViewSelectionEvent;
import oracle.ide.view.ViewSelectionListener;
import oracle.javatools.data.HashStructure;
import oracle.jdeveloper.runner.RunConfiguration;
import oracle.jdeveloper.runner.RunConfigurations;
import oracle.jdevimpl.runner.RunMgrArb;
import oracle.jdevimpl.xml.xquery.XQueryNode;
import oracle.jdevimpl.xml.xquery.runner.XQueryStarterFactory;

import org.jetbrains.annotations.Nullable;

/**
 * One object serves as controller for all the profile actions and as the listener for menus,
 * views, builds, model updates and shutdown, so handleEvent and update must recognise every
 * command id created here.
 */
public final class Main
  implements MenuListener, Addin, ShutdownHook, BuildSystemListener, Controller, Observer, ActiveViewListener, ViewSelectionListener
{
  /**
   * Set by the constructor; a second construction throws, so this holds the first and only
   * instance.
   */
  private static Main instance;
  private View activeView;
  /**
   * Written only by onActiveProjectChanged; it supplies the configurations listed in the submenu
   * and receives the configuration chosen from it.
   */
  Project activeProject;
  /**
   * Obtained with IdeAction.get rather than created; its ActionMenuActions value holds the submenu
   * that rebuildRunConfigActions fills.
   */
  static IdeAction runProjectAction;
  static IdeAction profileFileAction;
  static IdeAction profileProjectAction;
  private static IdeAction contextMenuProfileAction;
  private static IdeAction emptyRunAction;
  static IdeAction profilerSettingsAction;
  private static IdeAction manageRunConfigsAction;
  /**
   * Command ids are resolved once when the class loads; handleEvent and update compare incoming
   * action ids against these.
   */
  private static final int manageSettingsCmdId = Ide.findOrCreateCmdID("YJP.ManageProfilerSettings");
  private static final int runProjectCmdId = Ide.findOrCreateCmdID("YJP.RunProjectCommand");
  private static final int contextMenuRunCmdId = Ide.findOrCreateCmdID("YJP.ContextMenuRunProject");
  private static final int runSelectionCmdId = Ide.findOrCreateCmdID("YJP.RunSelectionCommand");
  private static final int runMruCmdId = Ide.findOrCreateCmdID("YJP.RunMRUConfiguration_ID");
  private static final String runProjectCommandName = "YJP.RunProjectCommand";
  /**
   * Property on profileFileAction that holds the context captured by insertRunnableItems for a
   * right-click; it is cleared as soon as it is used or found stale.
   */
  private static final String contextMenuContextKey = "YJP.RunContextMenuContext";
  /**
   * The four MRU keys live in the workspace's user properties and are written together by
   * prepareContext.
   */
  private static final String mruProjectShortNameKey = "RunMRUConfigProjectShortName";
  private static final String mruProjectRelativeUrlKey = "RunMRUConfigProjectRelativeUrl";
  private static final String mruConfigNameKey = "RunMRUConfigName";
  private static final String mruTargetUrlKey = "RunMRUTargetURL";
  private static final int profileFileIconId = 10;
  private static final int profileIconId = 14;
  /**
   * Command ids of the per-configuration submenu actions, index i matching visible configuration
   * i; empty until rebuildRunConfigActions finds configurations, and searched by containsId.
   */
  private static int[] runConfigCmdIds = new int[0];
  /**
   * Run menu text captured in createActions, used to restore profileFileAction's Category whenever
   * it is not serving a context menu.
   */
  private static String runMenuText;
  public static final String SETTINGS_KEY = "YJPSettings";
  /**
   * Loaded lazily by getProfileIcon and then reused.
   */
  private Icon profileIcon;
  
  /**
   * The IDE creates the add-in; a second construction throws SingletonClassException, so
   * getInstance never silently switches objects.
   */
  public Main()
  {
    IdeLogger.writeLog("Entering Main");
    if (instance != null) {
      throw new SingletonClassException(getClass().getName());
    }
    instance = this;
  }
  
  /**
   * Returns null until the constructor has run.
   */
  public static Main getInstance()
  {
    return instance;
  }
  
  public static int getContextMenuRunCommandId()
  {
    return runSelectionCmdId;
  }
  
  /**
   * Registered in initialize as the context-menu hook, after createActions has set
   * profileFileAction. A project node uses the lazily created contextMenuProfileAction and stores
   * the context as UserData; any other node stores it on profileFileAction under
   * contextMenuContextKey. The stored context is what update and handleEvent later read, so it is
   * removed immediately if update disables the action.
   */
  public void insertRunnableItems(Context ctx)
  {
    Node node = ctx.getNode();
    if ((node instanceof Project))
    {
      if (contextMenuProfileAction == null)
      {
        contextMenuProfileAction = IdeAction.findOrCreate(contextMenuRunCmdId, null, "Profile", null, Integer.valueOf(profileIconId), null, null, false);
        contextMenuProfileAction.addController(this);
      }
      contextMenuProfileAction.putValue("UserData", ctx);
      
      // update sends this id to updateContextMenuAction, which reads the UserData just stored.
      update(contextMenuProfileAction, ctx);
      if (!contextMenuProfileAction.isEnabled()) {
        contextMenuProfileAction.putValue("UserData", null);
      }
    }
    else
    {
      profileFileAction.putValue(contextMenuContextKey, ctx);
      
      // update sees a mouse event together with the stored context and evaluates the right-clicked
      // node rather than the current selection.
      update(profileFileAction, ctx);
      if (!profileFileAction.isEnabled()) {
        profileFileAction.putValue(contextMenuContextKey, null);
      }
    }
  }
  
  /**
   * Looks up /profile.png on the class path on first use.
   */
  Icon getProfileIcon()
  {
    if (profileIcon == null) {
      profileIcon = new ImageIcon(getClass().getResource("/profile.png"));
    }
    return profileIcon;
  }
  
  /**
   * Returns false for command ids that are not handled here so the IDE can pass the event on. Both
   * the project command and the MRU command relaunch the recorded MRU configuration.
   */
  public boolean handleEvent(IdeAction ia, Context ctx)
  {
    int cmd = ia.getCommandId();
    if (cmd == runProjectCmdId)
    {
      runMru(ctx);
    }
    else if (cmd == runMruCmdId)
    {
      runMru(ctx);
    }
    else if (cmd == manageSettingsCmdId)
    {
      showProjectSettings(ctx);
    }
    else if (containsId(runConfigCmdIds, cmd))
    {
      // UserData holds the RunConfiguration that rebuildRunConfigActions attached; it becomes the
      // active project's configuration, and a null context makes prepareContext use the last
      // active view while mru=true records the choice.
      RunConfiguration cfg = (RunConfiguration)ia.getValue("UserData");
      RunConfigurations.setActiveRunConfiguration(activeProject, cfg);
      startProfiling(null, true);
    }
    else if (cmd == runSelectionCmdId)
    {
      // A context stored by a right-click takes precedence over the IDE-supplied one and is
      // removed at once, so a later menu-bar or keyboard invocation uses its own context.
      if (ia.getValue(contextMenuContextKey) != null) {
        ctx = (Context)ia.getValue(contextMenuContextKey);
      }
      ia.putValue(contextMenuContextKey, null);
      
      Node node = RunProcess.getContextNodeForRun(ctx);
      // Workspace, project or absent run nodes start with the context unchanged; only other nodes
      // get RUN_PROCESS_DO_NOT_CONSIDER_DEFAULT set before starting.
      if (((node instanceof Workspace)) || ((node instanceof Project)) || (node == null)) {
        startProfiling(ctx, false);
      } else {
        ctx.setProperty(RunProcess.RUN_PROCESS_DO_NOT_CONSIDER_DEFAULT, Boolean.TRUE);
        startProfiling(ctx, false);
      }
    }
    else if (cmd == contextMenuRunCmdId)
    {
      // UserData was stored by insertRunnableItems for the right-clicked project and is consumed
      // here.
      ctx = (Context)ia.getValue("UserData");
      ia.putValue("UserData", null);
      startProfiling(ctx, false);
    }
    else
    {
      return false;
    }
    return true;
  }
  
  /**
   * Builds a copy of ctx aimed at the recorded MRU project and target. The plain copy is returned
   * when there is no active workspace, project or active configuration, no user properties, or no
   * MRU project. Null is returned when the MRU project's active configuration name differs from
   * the recorded one; prepareContext then falls back to the last active view. Otherwise the copy
   * gets the workspace, the MRU project and, if the recorded target URL resolves to a known node,
   * that node.
   */
  private static Context withMruRunConfig(Context ctx)
  {
    Context mruContext = new Context(ctx);
    
    Workspace ws = Ide.getActiveWorkspace();
    if ((ws == null) || (Ide.getActiveProject() == null) || 
      (RunConfigurations.getActiveRunConfiguration(Ide.getActiveProject()) == null)) {
      return mruContext;
    }
    HashStructure props = ws.getUserPropertiesOnly();
    if (props == null) {
      return mruContext;
    }
    String mruRunConfigName = props.getString(mruConfigNameKey);
    String mruTargetURL = props.getString(mruTargetUrlKey);
    
    Project mruProject = findMruProject(mruContext);
    if (mruProject == null) {
      return mruContext;
    }
    // A differing name means the recorded configuration is no longer active for that project, so
    // the recorded launch is not reproduced.
    if (!mruRunConfigName.equals(RunConfigurations.getActiveRunConfiguration(mruProject).getName())) {
      return null;
    }
    mruContext.setWorkspace(ws);
    mruContext.setProject(mruProject);
    // The MRU project also becomes the IDE's active project, which prepareContext compares the run
    // node against.
    Ide.setActiveProject(mruProject);
    if (Strings.isNullOrEmpty(mruTargetURL)) {
      return mruContext;
    }
    URL url = URLFactory.newURL(mruTargetURL);
    if (url == null) {
      return mruContext;
    }
    // When the URL has no known node, the context keeps the node copied from ctx and the use-node
    // property is not set.
    Node node = NodeFactory.find(url);
    if (node != null)
    {
      mruContext.setNode(node);
      mruContext.setProperty(RunProcess.RUN_PROCESS_USE_NODE_FROM_CONTEXT, 
        RunProcess.RUN_PROCESS_USE_NODE_FROM_CONTEXT);
    }
    return mruContext;
  }
  
  private static void runMru(Context ctx)
  {
    ctx = withMruRunConfig(ctx);
    startProfiling(ctx, true);
  }
  
  /**
   * Mirrors handleEvent's dispatch and returns false for ids it does not own. Per-configuration
   * actions are always reset to unchecked here.
   */
  public boolean update(IdeAction ia, Context ctx)
  {
    int cmd = ia.getCommandId();
    if (cmd == runProjectCmdId)
    {
      updateRunProjectAction(ia, ctx);
    }
    else if (cmd == runMruCmdId)
    {
      updateRunMruAction(ia, ctx);
    }
    else if (cmd == manageSettingsCmdId)
    {
      ia.setEnabled(ctx.getProject() != null);
    }
    else if (containsId(runConfigCmdIds, cmd))
    {
      ia.setState(false);
    }
    else if (cmd == runSelectionCmdId)
    {
      // A right-click with a stored context evaluates that context and clears Category. Any other
      // update restores Category and drops a leftover stored context, so a menu-bar or keyboard
      // run never targets an earlier right-clicked node.
      if ((isMouseContext(ctx)) && (ia.getValue(contextMenuContextKey) != null))
      {
        profileFileAction.putValue("Category", null);
        updateContextMenuAction(ia, (Context)ia.getValue(contextMenuContextKey));
      }
      else
      {
        profileFileAction.putValue("Category", runMenuText);
        ia.putValue(contextMenuContextKey, null);
        
        updateRunSelectionAction(ia, ctx);
      }
    }
    else if (cmd == contextMenuRunCmdId)
    {
      updateContextMenuAction(ia, (Context)ia.getValue("UserData"));
    }
    else
    {
      return false;
    }
    return true;
  }
  
  /**
   * Moves the selection listener from the previous view to the new one, so only the current view
   * reports selection changes and each one triggers refreshActions.
   */
  public void activeViewChanged(ActiveViewEvent ev)
  {
    if (activeView != null) {
      activeView.removeViewSelectionListener(this);
    }
    activeView = Ide.getMainWindow().getLastActiveView();
    if (activeView != null) {
      activeView.addViewSelectionListener(this);
    }
    refreshActions();
  }
  
  /**
   * Linear scan; an empty array, as before any configurations exist, always yields false.
   */
  private static boolean containsId(int[] idArray, int id)
  {
    for (int anId : idArray) {
      if (anId == id) {
        return true;
      }
    }
    return false;
  }
  
  public void viewSelectionChanged(ViewSelectionEvent ev)
  {
    refreshActions();
  }
  
  /**
   * Observer attached to Ide.getSystem() in initialize. The work always runs on the event dispatch
   * thread, directly or queued. Only ACTIVE_PROJECT_CHANGED messages whose source is the IDE
   * system object are acted upon.
   */
  public void update(Object source, final UpdateMessage message)
  {
    Runnable job = new Runnable()
    {
      public void run()
      {
        int messageId = message.getMessageID();
        if ((source == Ide.getSystem()) && (messageId == IdeConstants.ACTIVE_PROJECT_CHANGED)) {
          onActiveProjectChanged();
        }
      }
    };
    if (EventQueue.isDispatchThread()) {
      job.run();
    } else {
      EventQueue.invokeLater(job);
    }
  }
  
  /**
   * Never vetoes IDE exit.
   */
  public boolean canShutdown()
  {
    return true;
  }
  
  /**
   * Detaches the system observer, the active-view listener and the build listener that initialize
   * attached.
   */
  public void shutdown()
  {
    Ide.getSystem().detach(this);
    Ide.getMainWindow().removeActiveViewListener(this);
    Compiler compiler = Compiler.getCompiler();
    if (compiler != null) {
      compiler.removeBuildSystemListener(this);
    }
  }
  
  /**
   * createActions must run before the context-menu hook and the view, model and build listeners
   * are registered, because those paths dereference the static actions it creates. PluginServer is
   * started with a ProfilerHook before anything else.
   */
  public void initialize()
  {
    PluginServer.start(new ProfilerHook());
    createActions();
    registerKeyStrokeContext();
    Runner.getRunner().getRunMenu().addMenuListener(this);
    ContextMenu.addContextMenuListener(this::insertRunnableItems);
    ExitCommand.addShutdownHook(this);
    
    Ide.getSystem().attach(this);
    Ide.getMainWindow().addActiveViewListener(this);
    
    Runner.getRunner().registerStarterFactory(XQueryNode.class, new XQueryStarterFactory());
    
    Compiler compiler = Compiler.getCompiler();
    if (compiler != null) {
      compiler.addBuildSystemListener(this);
    }
    Project.addProjectChangeListener("", new ProjectChangeHandler(this));
  }
  
  public void menuCanceled(MenuEvent e) {}
  
  public void menuDeselected(MenuEvent e) {}
  
  /**
   * On the first selection of the Run menu this listener removes itself, so later openings do not
   * reach it.
   */
  public void menuSelected(MenuEvent event)
  {
    Object src = event.getSource();
    JMenu runMenu = Runner.getRunner().getRunMenu();
    if (src == runMenu) {
      runMenu.removeMenuListener(this);
    }
  }
  
  /**
   * Refreshing on the event thread when a build starts lets canProfile see the busy compiler and
   * disable the project actions.
   */
  public void buildWillStart(Context context)
  {
    EventQueue.invokeLater(new Runnable()
    {
      public void run()
      {
        Main.this.refreshActions();
      }
    });
  }
  
  public void buildFinished(int i, int i1, int i2)
  {
    // The build result counts are not read; a BuildWaiter thread with this name is started with
    // this instance.
    new BuildWaiter(this, "YJPProfilerRunnerWaitForCompiler").start();
  }
  
  public void cleanWillStart(Context context) {}
  
  public void cleanFinished(Context context) {}
  
  /**
   * The empty action is created first because ensureRunProjectAction puts it into
   * runProjectAction's initial submenu. All actions are placed under the Run menu's text as
   * category, which is also saved in runMenuText.
   */
  private void createActions()
  {
    JMenu runMenu = Runner.getRunner().getRunMenu();
    String category = runMenu.getText();
    getEmptyRunAction();
    ensureRunProjectAction();
    runProjectAction.addController(this);
    
    profileFileAction = IdeAction.findOrCreate(runSelectionCmdId, null, "Profile File", category, 
      Integer.valueOf(profileFileIconId), null, null, false);
    profileFileAction.putValue("NoCtxName", "Profile File");
    profileFileAction.addController(this);
    runMenuText = category;
    
    // The name is a placeholder; updateRunMruAction replaces it with the project and configuration
    // label.
    profileProjectAction = IdeAction.findOrCreate(runMruCmdId, null, "Profile {0}", category, null, 
      null, null, null, false);
    profileProjectAction.putValue("NoCtxName", "Profile Project");
    profileProjectAction.putValue("Radio", Boolean.TRUE);
    profileProjectAction.addController(this);
    
    profilerSettingsAction = IdeAction.findOrCreate(manageSettingsCmdId, null, "Profiler Settings...", 
      category, null, null, null, false);
    profilerSettingsAction.addController(this);
  }
  
  private static void registerKeyStrokeContext()
  {
    Ide.getKeyStrokeContextRegistry().addContext(new ProfilerKeyStrokeContext());
  }
  
  /**
   * Only the project and MRU actions are refreshed; other ids are ignored. The holder is filled on
   * first need, so one refreshActions call reads the view context at most once.
   */
  private void refreshAction(IdeAction action, ObjectRef<Context> ctx)
  {
    int cmd = action.getCommandId();
    if ((cmd == runProjectCmdId) || (cmd == runMruCmdId))
    {
      // the context of the last active view is looked up once and shared between actions
      if (ctx.isNull()) {
        // Without an active view there is no context to refresh against.
        if (Ide.getMainWindow().getLastActiveView() == null) {
          return;
        }
        ctx.setValue(Ide.getMainWindow().getLastActiveView().getContext());
      }
      update(action, ctx.getValue());
    }
  }
  
  /**
   * With no last active view, both actions return before update and keep their previous state.
   */
  final void refreshActions()
  {
    ObjectRef<Context> contextHolder = new ObjectRef<>();
    refreshAction(runProjectAction, contextHolder);
    refreshAction(profileProjectAction, contextHolder);
  }
  
  /**
   * Builds a label of the form shortName:configName, for example App:Default. The recorded MRU
   * values are used only when all three are present and the relative project path, resolved
   * against the workspace's parent URL, exists. Otherwise the active project and its active
   * configuration supply the label. Without a project or configuration the result is
   * RunMgrArb.getString(2), the same string the empty run action uses as its name.
   */
  private static String describeRunConfig(Context ctx)
  {
    String s = null;
    
    Workspace ws = ctx.getWorkspace();
    if (ws != null)
    {
      HashStructure props = ws.getUserPropertiesOnly();
      if (props != null)
      {
        String mruShortName = props.getString(mruProjectShortNameKey);
        String mruRelPath = props.getString(mruProjectRelativeUrlKey);
        String mruConfigName = props.getString(mruConfigNameKey);
        if ((mruShortName != null) && (mruRelPath != null) && (mruConfigName != null))
        {
          URL wsUrl = URLFileSystem.getParent(ws.getURL());
          URL projUrl = URLFactory.newURL(wsUrl, mruRelPath);
          if ((projUrl != null) && (URLFileSystem.exists(projUrl))) {
            s = mruShortName + ":" + mruConfigName;
          }
        }
      }
    }
    if (s == null)
    {
      Project prj = Ide.getActiveProject();
      if (prj != null)
      {
        RunConfiguration cfg = RunConfigurations.getActiveRunConfiguration(prj);
        if (cfg != null) {
          s = prj.getShortLabel() + ":" + cfg.getName();
        } else {
          s = RunMgrArb.getString(2);
        }
      }
      else
      {
        s = RunMgrArb.getString(2);
      }
    }
    return s;
  }
  
  /**
   * The radio state is always set. A label equal to the empty action's name disables the action
   * and leaves its current name unchanged.
   */
  private static void updateRunMruAction(IdeAction action, Context ctx)
  {
    String name = describeRunConfig(ctx);
    action.setState(true);
    if (RunMgrArb.getString(2).equals(name))
    {
      action.setEnabled(false);
    }
    else
    {
      action.setName(name);
      action.setEnabled(true);
    }
  }
  
  /**
   * Resolves the recorded relative path against the parent of the workspace URL, and accepts the
   * resulting node only if it is a Project. When the runner runs the current working set and that
   * project is excluded, the context's project replaces it if that project is included; otherwise
   * the result is null.
   */
  private static Project findMruProject(Context ctx)
  {
    if (ctx == null) {
      return null;
    }
    Workspace ws = ctx.getWorkspace();
    if (ws == null) {
      return null;
    }
    Project mruProject = null;
    
    HashStructure props = ws.getUserPropertiesOnly();
    if (props != null)
    {
      String mruProjectShortName = props.getString(mruProjectShortNameKey);
      String mruConfigName = props.getString(mruConfigNameKey);
      String mruRelPath = props.getString(mruProjectRelativeUrlKey);
      if ((mruProjectShortName != null) && (mruConfigName != null) && (mruRelPath != null))
      {
        URL wsUrl = URLFileSystem.getParent(ws.getURL());
        
        URL mruUrl = URLFactory.newURL(wsUrl, mruRelPath);
        Node mruNode = NodeFactory.find(mruUrl);
        if ((mruNode instanceof Project)) {
          mruProject = (Project)mruNode;
        }
      }
      // The working-set check applies only once an MRU project has been found.
      if ((mruProject != null) && (Runner.getRunner().getRunnerOptions().isRunCurrentWorkingSet()))
      {
        WorkingSets workingSets = WorkingSets.getInstance(ctx.getWorkspace());
        WorkingSet workingSet = workingSets.getCurrentWorkingSet();
        if (workingSet.isExcluded(mruProject))
        {
          Project prj = ctx.getProject();
          if (prj != null) {
            if (workingSet.isExcluded(prj)) {
              mruProject = null;
            } else {
              mruProject = prj;
            }
          } else {
            mruProject = null;
          }
        }
      }
    }
    return mruProject;
  }
  
  /**
   * Enabled by canProfile(null), so a busy compiler disables it. Labels use the MRU project, else
   * the context's project, else a generic text; a project labelled App yields Profile App. Without
   * an MRU project, working-set mode always disables the action.
   */
  private static void updateRunProjectAction(IdeAction action, Context ctx)
  {
    boolean runWS = Runner.getRunner().getRunnerOptions().isRunCurrentWorkingSet();
    
    action.setEnabled(canProfile(null));
    
    String name = null;
    Project prj = findMruProject(ctx);
    if (prj != null)
    {
      String projectName = prj.getShortLabel();
      name = "Profile " + projectName + (runWS ? "(Working Set)" : "");
    }
    else
    {
      prj = ctx.getProject();
      if (prj == null) {
        name = runWS ? "Profile Project (Working Set)" : "Profile Project";
      } else {
        name = "Profile " + prj.getShortLabel() + (runWS ? "(Working Set)" : "");
      }
      if (runWS) {
        action.setEnabled(false);
      }
    }
    action.putValue("Name", name);
  }
  
  /**
   * The icon is cleared because updateContextMenuAction sets one on this same action. Project
   * nodes disable it, since projects are launched through the project actions. A runnable node
   * labelled Foo.java gives Profile Foo.java.
   */
  private static void updateRunSelectionAction(IdeAction action, Context ctx)
  {
    boolean runWS = Runner.getRunner().getRunnerOptions().isRunCurrentWorkingSet();
    
    action.putValue("SmallIcon", null);
    Node node = RunProcess.getContextNodeForRun(ctx);
    if ((node instanceof Project))
    {
      action.setEnabled(false);
      action.putValue("Name", runWS ? "Profile File (Working Set)" : "Profile File");
      return;
    }
    action.setEnabled(canProfile(ctx));
    
    String name = null;
    if ((node != null) && (Runner.getRunner().couldNodeBeRunnable(node)))
    {
      String shortLabel = node.getShortLabel();
      name = "Profile " + shortLabel + (runWS ? " (Working Set)" : "");
    }
    else
    {
      name = runWS ? "Profile File (Working Set)" : "Profile File";
    }
    action.putValue("Name", name);
  }
  
  /**
   * Enabled only when the runner allows run and debug actions for the context and canProfile
   * agrees.
   */
  private void updateContextMenuAction(IdeAction ia, Context context)
  {
    boolean runWS = Runner.getRunner().getRunnerOptions().isRunCurrentWorkingSet();
    
    ia.setEnabled((Runner.getRunner().enableRunDebugActions(context, null)) && (canProfile(context)));
    ia.putValue("Name", runWS ? "Profile (Working Set)" : "Profile");
    ia.putValue("SmallIcon", getProfileIcon());
  }
  
  /**
   * Always false while the compiler is busy. A context whose run node is its own project is
   * treated as null. With no usable context, an active project is enough; otherwise the node in
   * the last active view's context must be runnable.
   */
  private static boolean canProfile(@Nullable Context context)
  {
    Compiler compiler = Compiler.getCompiler();
    if ((compiler != null) && (compiler.isBusy(null))) {
      return false;
    }
    if (context != null)
    {
      Node node = RunProcess.getContextNodeForRun(context);
      if (((node instanceof Project)) && (node == context.getProject())) {
        context = null;
      }
    }
    boolean enabled;
    if (context != null)
    {
      enabled = isRunnable(context);
    }
    else
    {
      if (Ide.getActiveProject() != null) {
        enabled = true;
      } else {
        enabled = isRunnable(new Context(Ide.getMainWindow().getLastActiveView().getContext()));
      }
    }
    return enabled;
  }
  
  /**
   * True only for a non-null run node that the runner considers possibly runnable.
   */
  private static boolean isRunnable(Context context)
  {
    Node node = RunProcess.getContextNodeForRun(context);
    return (node != null) && (Runner.getRunner().couldNodeBeRunnable(node));
  }
  
  /**
   * Context preparation and the MRU write happen on the calling thread; only the launch runs on
   * the new thread.
   */
  private static void startProfiling(@Nullable Context context, boolean mru)
  {
    createLaunchThread(context, mru).start();
  }
  
  /**
   * A null context is replaced with a copy of the last active view's context. With mru set and
   * both workspace and project present, the MRU properties are rewritten when they differ from the
   * active project. A run node equal to the active project turns the result into null. Otherwise
   * any missing workspace or project is filled from the IDE.
   */
  private static Context prepareContext(@Nullable Context context, boolean mru)
  {
    if (context == null) {
      context = new Context(Ide.getMainWindow().getLastActiveView().getContext());
    }
    if ((mru) && (context.getWorkspace() != null) && (context.getProject() != null))
    {
      Workspace ws = context.getWorkspace();
      HashStructure props = ws.getUserPropertiesOnly();
      if (props != null)
      {
        String sShortName = props.getString(mruProjectShortNameKey);
        String sShortConfigName = props.getString(mruConfigNameKey);
        // Recorded names are compared with the IDE's active project, but the values written come
        // from the context's project.
        if ((sShortName == null) || (sShortConfigName == null) || 
          (!sShortConfigName.equals(RunConfigurations.getActiveRunConfiguration(Ide.getActiveProject()).getName())) || 
          (!sShortName.equals(Ide.getActiveProject().getShortLabel())))
        {
          props.putString(mruProjectShortNameKey, context.getProject().getShortLabel());
          props.putString(mruConfigNameKey, RunConfigurations.getActiveRunConfiguration(context.getProject())
            .getName());
          props.putString(mruProjectRelativeUrlKey, 
            URLFileSystem.toRelativeSpec(context.getProject().getURL(), context.getWorkspace().getURL()));
          Node node = context.getNode();
          // Without a node URL the previously recorded target stays.
          String mruTargetUrl = props.getString(mruTargetUrlKey);
          if (node != null)
          {
            URL url = node.getURL();
            if (url != null) {
              mruTargetUrl = url.toString();
            }
          }
          props.putString(mruTargetUrlKey, mruTargetUrl);
          try
          {
            // A failed save is ignored, and the values remain only in the in-memory properties.
            ws.saveUserProperties();
          }
          catch (IOException ignored) {}
        }
      }
    }
    Project activeProject = Ide.getActiveProject();
    if ((activeProject != null) && (RunProcess.getContextNodeForRun(context) == activeProject)) {
      context = null;
    }
    Workspace ws;
    Project prj;
    if (context != null)
    {
      ws = context.getWorkspace();
      prj = context.getProject();
      // Both are replaced together, even if only one is missing, so workspace and project always
      // come from the same source.
      if ((ws == null) || (prj == null))
      {
        ws = Ide.getActiveWorkspace();
        prj = activeProject;
      }
      context.setWorkspace(ws);
      context.setProject(prj);
    }
    return context;
  }
  
  private static LaunchThread createLaunchThread(Context context, boolean mru)
  {
    context = prepareContext(context, mru);
    return new LaunchThread(context);
  }
  
  /**
   * The project must be stored before rebuilding, because rebuildRunConfigActions reads
   * activeProject; refreshing afterwards relabels the project actions.
   */
  void onActiveProjectChanged()
  {
    activeProject = Ide.getActiveProject();
    
    rebuildRunConfigActions();
    
    refreshActions();
  }
  
  /**
   * Builds runProjectAction's submenu: one radio action per visible configuration, or the empty
   * action when there are none, followed by null entries, the MRU action, configuration management
   * and profiler settings. For example, two configurations give seven entries: c0, c1, null, MRU
   * action, null, manage, settings. Command ids come from runProjectCommandName followed by the
   * index, so index i maps to the same id across rebuilds.
   */
  final void rebuildRunConfigActions()
  {
    IdeAction[] array = null;
    if ((activeProject != null) && (activeProject.isOpen()))
    {
      RunConfigurations configs = RunConfigurations.getInstance(activeProject);
      RunConfiguration[] configList = configs.getVisibleRunConfigurations();
      int count = configList.length;
      if (count > 0)
      {
        runConfigCmdIds = new int[count];
        array = new IdeAction[count];
        JMenu runMenu = Runner.getRunner().getRunMenu();
        String category = runMenu.getText();
        View mainView = Ide.getMainWindow().getLastActiveView();
        // Without an active view there is no context; update does not read it for these actions.
        Context ctx = mainView != null ? mainView.getContext() : null;
        for (int i = 0; i < count; i++)
        {
          RunConfiguration config = configList[i];
          String actionName = config.getName();
          int cmdId = Ide.findOrCreateCmdID(runProjectCommandName + i);
          IdeAction action = IdeAction.findOrCreate(cmdId, null, actionName, category, null, null, config, 
            true);
          action.putValue("Name", actionName);
          action.putValue("UserData", config);
          action.putValue("Radio", Boolean.TRUE);
          action.addController(this);
          
          runConfigCmdIds[i] = cmdId;
          array[i] = action;
          
          // For these ids update only clears the radio state, so a null context is not read.
          update(action, ctx);
        }
      }
    }
    if (array == null)
    {
      runConfigCmdIds = new int[0];
      array = new IdeAction[] { getEmptyRunAction() };
    }
    int startIdx = array.length;
    // Three slots cover the trailing null, manage and settings entries; two more are added for
    // null and the MRU action when it exists.
    IdeAction[] acts = new IdeAction[startIdx + 3];
    if (profileProjectAction != null) {
      acts = new IdeAction[startIdx + 5];
    }
    System.arraycopy(array, 0, acts, 0, startIdx);
    if (profileProjectAction != null)
    {
      acts[(startIdx++)] = null;
      acts[(startIdx++)] = profileProjectAction;
    }
    acts[(startIdx++)] = null;
    acts[(startIdx++)] = getManageRunConfigsAction();
    acts[startIdx] = getProfilerSettingsAction();
    
    runProjectAction.putValue("ActionMenuActions", acts);
  }
  
  /**
   * Created once under the Run menu's category and shared by ensureRunProjectAction and
   * rebuildRunConfigActions.
   */
  private static IdeAction getEmptyRunAction()
  {
    if (emptyRunAction == null)
    {
      JMenu runMenu = Runner.getRunner().getRunMenu();
      String category = runMenu.getText();
      emptyRunAction = IdeAction.findOrCreate(Ide.findOrCreateCmdID("RunProjectCommandEmpty"), null, 
        RunMgrArb.getString(2), category, null, null, null, false);
    }
    return emptyRunAction;
  }
  
  /**
   * Looked up by its string id on first use and then cached.
   */
  private static IdeAction getManageRunConfigsAction()
  {
    if (manageRunConfigsAction == null) {
      manageRunConfigsAction = IdeAction.find("ManageRunConfigurations");
    }
    return manageRunConfigsAction;
  }
  
  /**
   * Until rebuildRunConfigActions runs, the submenu contains only the empty action.
   */
  private static void ensureRunProjectAction()
  {
    if (runProjectAction == null)
    {
      runProjectAction = IdeAction.get(runProjectCmdId);
      IdeAction emptyAction = getEmptyRunAction();
      runProjectAction.putValue("ActionMenuActions", new IdeAction[] { emptyAction });
    }
  }
  
  /**
   * Workspace nodes never count as a mouse context; for others the triggering event must be a
   * MouseEvent.
   */
  private static boolean isMouseContext(Context ctx)
  {
    Node node = ctx.getNode();
    if ((node instanceof Workspace)) {
      return false;
    }
    return ctx.getEvent() instanceof MouseEvent;
  }
  
  /**
   * The settings action's state is refreshed against the last active view's context before it is
   * placed in the submenu.
   */
  private static IdeAction getProfilerSettingsAction()
  {
    Context activeContext = null;
    if (Ide.getMainWindow().getLastActiveView() != null)
    {
      activeContext = Ide.getMainWindow().getLastActiveView().getContext();
      if (activeContext != null) {
        profilerSettingsAction.updateAction(activeContext);
      }
    }
    return profilerSettingsAction;
  }
  
  /**
   * Without a project nothing happens; otherwise the project properties dialog opens with the
   * integration page named in settingsPageNames.
   */
  private static void showProjectSettings(Context ctx)
  {
    Project project = ctx.getProject();
    if (project == null) {
      return;
    }
    String[] settingsPageNames = { "AlveRo Java Profiler 2020.7-b376 Integration" };
    
    ProjectPropertiesDialog.showDialog(ctx, Ide.getMainWindow(), project, settingsPageNames);
  }
}

/*
 * Answers navigation requests by opening a class, field, method or source line in an open IDE
 * project. Each request wraps its lookup in a CheckedAction and hands it to runCheckedAction
 * together with a shared MutableBoolean. The action first runs in check mode inside a read action
 * and only sets the flag when it finds a class backed by a file. If the flag is set, the same
 * action runs again later on the dispatch thread to open the editor. Class names are resolved by
 * findPsiClass, and the project list comes from filterProjects, which uses the filter set through
 * processCommand.
 */
package com.alvero.idea14_1Plugin;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiAnonymousClass;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiField;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.ui.AppIcon;
import com.alvero.ideplugin.IdeLogger;
import com.alvero.ideplugin.JvmClassNames;
import com.alvero.ideplugin.RequestHandler;
import com.alvero.util.MutableBoolean;
import com.alvero.util.Strings;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class IdeNavigator implements RequestHandler {
  /**
   * Empty means every open project is searched; processCommand replaces it and filterProjects
   * reads it on every lookup.
   */
  private @NotNull String projectNameFilter = "";

  /**
   * Implemented here by anonymous classes and by MethodTask; each one sets the shared result
   * during the check call, and runCheckedAction reads that flag to decide whether the second call
   * happens.
   */
  interface CheckedAction {
    /**
     * Execute the action.
     * @param checkOnly flag indicating whether this is the first call. During the first call this
     * method should only check something and make no noticable updates/modifications. If the check
     * succeeds, the method will be called again to perform action.
     * The check call will be called from read action and the actual call from IDE thread (aka
     * "dispatch thread")
     */
    void run(boolean checkOnly);
  }

  /**
   * The returned value comes only from the check run, because the editor is opened later by
   * invokeLater, so true means a class with a file was found, not that an editor opened.
   */
  @Override
  public boolean openClass (final @NotNull String className, final @Nullable String fieldName) {
    final String TAG = "to_class";

    IdeLogger.logTagged(TAG, "className = " + className + " fieldName = " + fieldName);

    // One flag serves both runs: the check run sets it, runCheckedAction reads it, and this method
    // returns it.
    final MutableBoolean result = new MutableBoolean();
    try {
      runCheckedAction(new CheckedAction() {
        @Override
        public void run(boolean checkOnly) {
          IdeLogger.logTagged(TAG, "checkOnly=" + checkOnly);

          // The real run has no early exit from this loop, so every filtered project that holds
          // the class gets an editor and an attention request.
          for (Project aProject : filterProjects(TAG)) {
            PsiClass aClass = findPsiClass(aProject, className);

            IdeLogger.logTagged(TAG, "aClass = " + aClass);
            if (aClass == null) {
              continue;
            }

            PsiField field = null;
            if (fieldName != null) {
              // getAllFields also covers inherited fields; the first name match wins, and with no
              // match field stays null so the class declaration offset is used.
              PsiField[] fields = aClass.getAllFields();

              for (PsiField aField : fields) {
                if (fieldName.equals(aField.getName())) {
                  field = aField;
                  break;
                }
              }
            }
            IdeLogger.logTagged(TAG, "field = " + field);

            final VirtualFile virtualFile = aClass.getContainingFile().getVirtualFile();

            // A class without a backing file cannot be opened and is not counted as a success.
            if (virtualFile == null) {
              IdeLogger.logTagged(TAG, "virtualFile is null");
              continue;
            }

            // Set before the checkOnly test so that the check run reports success for the first
            // usable class.
            result.set(true);

            if (checkOnly) {
              return;
            }

            openEditor(aProject, new OpenFileDescriptor(aProject, virtualFile,
                field != null ? field.getTextOffset() : aClass.getTextOffset()));
            requestAttention(aProject);
          }
        }
      }, result);
    }
    catch (Exception e) {
      // Only failures in the check run or while scheduling reach this handler; the dispatch-thread
      // run executes later, outside this try, and the result keeps whatever was set before the
      // exception.
      IdeLogger.logTaggedException(TAG, e);
    }

    IdeLogger.logTagged(TAG, "result = " + result);

    return result.get();
  }


  @Override
  public boolean openMethod (final @NotNull String className, final @NotNull String methodName, final @NotNull String[] params,
                                   final @Nullable String sourceFileName, final int line) {
    final String TAG = "to_method";

    IdeLogger.logTagged(TAG, "className = " + className + " methodName = " + methodName + " params = (" + Strings.join(params, ",", false) + ")" + " sourceFileName = " + sourceFileName + " line = " + line);

    // With a positive line and a source file name, navigation goes by line rather than by
    // signature when the file is not a Java file or the method name is synthetic, as judged by
    // JvmClassNames.
    if (line > 0 && sourceFileName != null && (!JvmClassNames.isJavaFileName(sourceFileName) || JvmClassNames.isSyntheticName(methodName))) {
      return openLine(className, line, sourceFileName);
    }

    MutableBoolean result = new MutableBoolean();
    try {
      // MethodTask receives this navigator so it can use filterProjects, and it writes into the
      // same result that runCheckedAction checks.
      runCheckedAction(new MethodTask(this, className, methodName, params, result, line), result);
    }
    catch (Exception e) {
      IdeLogger.logTaggedException(TAG, e);
    }

    IdeLogger.logTagged(TAG, "result = " + result);

    return result.get();
  }

  @Override
  public boolean openLine (final @NotNull String className, final int line) {
    // With no source file name, candidateClassNames receives null.
    return openLine(className, line, null);
  }

  @Override
  public @Nullable String processCommand (@NotNull String request) {
    final String COMMAND = "set_ide_project_name ";

    // Only requests beginning with the command text, including its trailing space, change the
    // filter and get "OK"; any other request returns null and leaves the filter as it was.
    if (request.startsWith(COMMAND)) {
      projectNameFilter = Strings.removePrefix(request, COMMAND);
      return "OK";
    }

    return null;
  }

  public boolean openLine (@NotNull final String className, final int line, final @Nullable String sourceFileName) {
    final String TAG = "to_line";

    IdeLogger.logTagged(TAG, "class = " + className + " line = " + line);

    final MutableBoolean result = new MutableBoolean();
    try {
      runCheckedAction(new CheckedAction() {
        @Override
        public void run(boolean checkOnly) {
          IdeLogger.logTagged(TAG, "checkOnly=" + checkOnly);

          // Computed inside the action, so both the check run and the real run derive the same
          // candidate list.
          String[] classNames = JvmClassNames.candidateClassNames(className, sourceFileName);

          for (String aClassName : classNames) {
            IdeLogger.logTagged(TAG, "class to look for: " + aClassName);
          }

          for (Project aProject : filterProjects(TAG)) {
            IdeLogger.logTagged(TAG, "project: " + aProject);

            // Candidates are tried in order, and the first one that resolves to a class with a
            // file is the one opened in this project.
            for (String aClassName : classNames) {
              PsiClass aClass = findPsiClass(aProject, aClassName);

              if (aClass == null) {
                continue;
              }

              IdeLogger.logTagged(TAG, "aClass = " + aClass);

              VirtualFile virtualFile = aClass.getContainingFile().getVirtualFile();

              if (virtualFile == null) {
                IdeLogger.logTagged(TAG, "virtualFile is null");
                continue;
              }

              result.set(true);

              if (checkOnly) {
                return;
              }

              openEditor(aProject, new OpenFileDescriptor(aProject, virtualFile, line-1, 0));
              requestAttention(aProject);

              // Leaves only the candidate loop, so later projects are still searched and opened.
              break;
            }
          }
        }
      }, result);
    }
    catch (Exception e) {
      IdeLogger.logTaggedException(TAG, e);
    }

    IdeLogger.logTagged(TAG, "result = " + result);

    return result.get();
  }

  /**
   * Matching is exact and case-sensitive, and the first project with that name is the only one
   * returned.
   */
  @NotNull final Project[] filterProjects (@NotNull String tag) {
    Project[] all = ProjectManager.getInstance().getOpenProjects();

    if (projectNameFilter.isEmpty()) {
      return all;
    }

    for (Project aProject : all) {
      if (projectNameFilter.equals(aProject.getName())) {
        IdeLogger.logTagged(tag, "project name filter: " + Strings.quote(projectNameFilter));
        return new Project[] { aProject };
      }
    }

    // An unmatched filter falls back to every open project instead of returning none.
    IdeLogger.logTagged(tag, "project name filter: " + Strings.quote(projectNameFilter) + " -> not found, returning all projects");
    return all;
  }

  static @Nullable PsiClass findPsiClass (@NotNull Project project, @NotNull String className) {
    // The first attempt uses the name exactly as given.
    PsiClass result = findClassInScope(project, className);

    if (result != null) {
      return result;
    }

    /* -- if not found, try with $ replaced with . */

    final char CLASS_NAME_SEPARATOR = '$';
    // Every '$' becomes '.', so "pkg.Outer$Inner" is retried as "pkg.Outer.Inner", the dotted form
    // that findClass uses for nested classes.
    result = findClassInScope(project, className.replace(CLASS_NAME_SEPARATOR, '.'));

    if (result != null) {
      return result;
    }

    /* -- if still not found, try to decode as anonymous class */

    String topLevelClassName = JvmClassNames.withoutNumericSuffixes(className).replace(CLASS_NAME_SEPARATOR, '.');

    PsiClass topClass = findClassInScope(project, topLevelClassName);

    // If even the enclosing class is missing, the lookup gives up with null.
    if (topClass == null) {
      return null;
    }

    NodeTree<PsiElement> anonymousClasses = new NodeTree<PsiElement>();

    // Starts at the enclosing class with no parent, so anonymous classes at the outer level are
    // registered under null.
    collectAnonymousClasses(anonymousClasses, topClass, null /*anonDepth*/);

    // The original, unmodified name is resolved as a path in the collected tree.
    return (PsiClass) anonymousClasses.getNodeByPath(className);
  }

  private static @Nullable PsiClass findClassInScope (@NotNull Project project, @NotNull String className) {
    // allScope searches libraries as well as project sources.
    GlobalSearchScope scope = GlobalSearchScope.allScope(project);

    PsiClass result = JavaPsiFacade.getInstance(project).findClass(className, scope);
    if (result == null) {
      return null;
    }

    PsiElement navigationElement = result.getNavigationElement();

    // For a compiled class the navigation element can be its source counterpart, which is
    // preferred for opening; any other kind of element leaves the found class unchanged.
    if (navigationElement instanceof PsiClass) {
      result = (PsiClass) navigationElement;
    }

    return result;
  }

  /**
   * Collects the anonymous classes below the given element, each registered together with its
   * enclosing anonymous class (null at the top level).
   */
  private static void collectAnonymousClasses (final @NotNull NodeTree<PsiElement> anonymousClasses, final @NotNull PsiElement startElement,
                                                      final @Nullable PsiAnonymousClass anonDepth)
  {
    PsiElement[] children = startElement.getChildren();
    for (PsiElement child : children) {
      if (child instanceof PsiAnonymousClass) {
        PsiAnonymousClass anonymousClass = (PsiAnonymousClass) child;

        // The parent is the enclosing anonymous class, or null at the outer level, so the tree
        // mirrors how anonymous classes are nested.
        anonymousClasses.addChild(anonDepth, anonymousClass);

        // Recursing with this class as the new parent places anonymous classes declared inside it
        // one level deeper.
        collectAnonymousClasses(anonymousClasses, child, anonymousClass);
      } else if (child instanceof PsiClass) {
        /* don't go into nested non-anonymous classes */
      } else {
        // go deep into expressions, etc
        collectAnonymousClasses(anonymousClasses, child, anonDepth);
      }
    }
  }

  static @Nullable Editor openEditor (Project aProject, OpenFileDescriptor openFileDescriptor) {
    // The result may be null when no text editor can be opened for the descriptor; MethodTask
    // checks for this before moving to a line.
    return FileEditorManager.getInstance(aProject).openTextEditor(openFileDescriptor, true /* focus editor */);
  }

  static void requestAttention (Project aProject) {
    try {
      // Any Throwable is logged and swallowed so that a failed attention request never aborts the
      // navigation that called it.
      AppIcon.getInstance().requestAttention(aProject, false /* don't repeat bouncing */);
    } catch (Throwable e) {
      IdeLogger.logTaggedException("requestAttention", e);
    }
  }

  /**
   * Runs the action in check mode inside a read action and, if the check has set the result to
   * true, runs it again later on the dispatch thread.
   */
  private static void runCheckedAction (final @NotNull CheckedAction action, final @NotNull MutableBoolean result) {
    Application app = ApplicationManager.getApplication();

    // runReadAction is synchronous, so the check completes under the read lock on the calling
    // thread before the flag is read.
    app.runReadAction(new Runnable() {
      @Override
      public void run() {
        action.run(true);
      }
    });

    // If nothing was found, no second run is scheduled and nothing is opened.
    if (!result.get()) {
      return;
    }

    // Asynchronous: the caller has already returned by the time this runs, and NON_MODAL keeps it
    // waiting while a modal dialog is showing; the action repeats the full lookup because PSI may
    // have changed in between.
    app.invokeLater(new Runnable() {
      @Override
      public void run() {
        action.run(false);
      }
    }, ModalityState.NON_MODAL);
  }
}

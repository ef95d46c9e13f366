/*
 * Answers navigation requests by opening a class, field, method or line in the IDE editor. Each
 * open method runs its lookup on the Swing event dispatch thread through invokeAndWait, so the
 * caller blocks until it finishes, and passes the outcome back in a MutableBoolean that stays
 * false if the work throws. Lookups use the active project's JavaManager through findClass, which
 * falls back from a nested class to its outer class. Positioning happens in openAtOffset or
 * openAtLine, which also bring the main window to the front; processCommand handles nothing and
 * returns null.
 */
package com.alvero.jdeveloper11g2Plugin;

import com.alvero.ideplugin.IdeLogger;
import com.alvero.ideplugin.RequestHandler;
import com.alvero.ideplugin.SignatureMatcher;
import com.alvero.util.MutableBoolean;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.SwingUtilities;

import oracle.ide.Ide;
import oracle.ide.ceditor.CodeEditor;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorUtil;
import oracle.ide.model.Project;
import oracle.javatools.parser.java.v2.model.JavaClass;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.JavaField;
import oracle.javatools.parser.java.v2.model.JavaMethod;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.SourceClass;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.jdeveloper.java.JavaManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ProfilerHook implements RequestHandler {
  @Override
  public boolean openClass(@NotNull final String className, @Nullable final String fieldName) {
    IdeLogger.writeLog("className = " + className);
    IdeLogger.writeLog("fieldName = " + fieldName);

    // Final holder so the runnable can report back across threads; invokeAndWait returning orders
    // the write before the read below.
    final MutableBoolean hasClassFlag = new MutableBoolean();

    try {
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          try {
            boolean result = navigateToField(className, fieldName);
            hasClassFlag.set(result);
            IdeLogger.writeLog("normal exit");
          } catch (Throwable t) {
            // Catching Throwable keeps errors from reaching invokeAndWait; the flag stays false.
            IdeLogger.logException(t);
          }
        }
      });
    } catch (Exception e) {
    }

    // Exceptions from invokeAndWait itself are dropped, so the result is whatever the flag holds
    // once the wait ends.
    IdeLogger.writeLog("result = " + hasClassFlag);
    return hasClassFlag.get();
  }

  @Override
  public boolean openMethod(@NotNull final String className, @NotNull final String methodName,
                           @NotNull final String[] methodSignature, @Nullable final String sourceFileName, final int lineNumber) {
    IdeLogger.writeLog("className = " + className + " methodName = " + methodName + " sourceFileName = " + sourceFileName + " line = " + lineNumber);

    final MutableBoolean hasMethodFlag = new MutableBoolean();

    try {
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          try {
            boolean success = navigateToMethod(className, methodName, methodSignature);
            hasMethodFlag.set(success);
            IdeLogger.writeLog("normal exit");
          } catch (Throwable t) {
            IdeLogger.logException(t);
          }
        }
      });
    } catch (Exception e) {
    }

    IdeLogger.writeLog("result = " + hasMethodFlag);

    return hasMethodFlag.get();
  }

  @Override
  public boolean openLine(@NotNull final String className, final int lineNumber) {
    final MutableBoolean foundFlag = new MutableBoolean();
    try {
      // Like the two calls above, this runs on the event dispatch thread while the caller waits.
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          Project activeProject = Ide.getActiveProject();
          if (activeProject == null){
            IdeLogger.writeLog("no active project");
            return;
          }
          JavaClass java2Class = findClass(JavaManager.getJavaManager(activeProject), className);
          IdeLogger.writeLog("Found class = " + describeClass(java2Class));
          if (java2Class == null)
            return;
          openAtLine(java2Class, lineNumber);
          // True once the class is found, whatever the line number.
          foundFlag.set(true);
        }
      });
    } catch (Exception e) {
    }
    return foundFlag.get();
  }

  @Override
  @Nullable
  public String processCommand(@NotNull String className) {
    // No commands are handled; null is the only result.
    return null;
  }


  /**
   * Returns false only with no active project or no class found. A null or undeclared field falls
   * back to the class start, so e.g. a missing field still opens the class and returns true.
   */
  private static boolean navigateToField(String className, final String fieldName)
  {
    final Project activeProject = Ide.getActiveProject();
    if (activeProject == null){
      IdeLogger.writeLog("no active project");
      return false;
    }
    JavaClass java2Class = findClass(JavaManager.getJavaManager(activeProject), className);
    IdeLogger.writeLog("Found class = " + describeClass(java2Class));
    if (java2Class == null)
      return false;
    JavaField field = null;
    if (fieldName != null)
      field = java2Class.getDeclaredField(fieldName);
    IdeLogger.writeLog("field = " + field);
    int offset;
    if (field != null)
      offset = offsetOf(field);
    else
      offset = offsetOf(java2Class);
    IdeLogger.writeLog("offset = " + offset);
    openAtOffset(java2Class, offset);
    return true;
  }

  /**
   * -1 marks an element with no source element; openAtOffset swaps it for the class offset.
   */
  private static int offsetOf(JavaElement java2Element) {
    SourceElement element = java2Element.getSourceElement();
    if (element == null)
      return -1;
    return element.getStartOffset();
  }

  /**
   * Returns false only with no active project or no class. Otherwise it picks the first
   * constructor or method whose name and parameter types match, or the class initializer for
   * <clinit>, and opens at its offset, or at the class when nothing matches, still returning true.
   */
  private static boolean navigateToMethod(String className, String methodName, final String[] signature)
  {
    Project activeProject = Ide.getActiveProject();
    if (activeProject == null){
      IdeLogger.writeLog("no active project");
      return false;
    }

    JavaClass java2Class = findClass(JavaManager.getJavaManager(activeProject), className);
    IdeLogger.writeLog("Found class = " + describeClass(java2Class));
    if (java2Class == null)
      return false;
    JavaMethod method = null;
    // The class initializer is fetched directly instead of being searched for among the declared
    // methods.
    if (!"<clinit>".equals(methodName)) {
      ArrayList<Object> candidates = new ArrayList<Object>();
      candidates.addAll(java2Class.getDeclaredConstructors());
      candidates.addAll(java2Class.getDeclaredMethods());

      for (Object o : candidates) {
        // The declared lists are untyped, so anything not a JavaMethod is skipped.
        if (!(o instanceof JavaMethod))
          continue;
        JavaMethod methodCandidate = (JavaMethod) o;
        if (!methodName.equals(methodCandidate.getName()))
          continue;
        // The matcher compares the requested signature strings with the candidate's parameter
        // types reduced to raw type names.
        if (!new SignatureMatcher() {
          @NotNull protected String rawTypeName(@NotNull JavaType javaType) {
            return javaType.getRawName();
          }

          @Override
          @NotNull protected String toTypeName(@NotNull Object javaType) {
            return rawTypeName((JavaType)javaType);
          }
        }.matchesSignature(signature, methodCandidate.getParameterTypes(), null))
          continue;
        method = methodCandidate;
        break;
      }
    } else {
      method = java2Class.getClinitMethod();
    }
    IdeLogger.writeLog("method = " + method);
    openAtOffset(java2Class, offsetOf(method != null ? method : java2Class));
    return true;
  }

  private static void openAtOffset(JavaClass java2Class, int offset)
  {
    Editor editor = EditorUtil.openDefaultEditorInFrame(java2Class.getURL());
    // Only a CodeEditor gets a caret position and raises the main window; any other editor is just
    // opened.
    if ((editor instanceof CodeEditor)) {
      CodeEditor textEditor = (CodeEditor)editor;
      int encodedOffset = offset;
      if (encodedOffset == -1)
        encodedOffset = offsetOf(java2Class);
      textEditor.setCaretPosition(encodedOffset);
      Ide.getMainWindow().toFront();
    }
  }

  private static void openAtLine(JavaClass java2Class, int line)
  {
    Editor editor = EditorUtil.openDefaultEditorInFrame(java2Class.getURL());
    if ((editor instanceof CodeEditor)) {
      CodeEditor textEditor = (CodeEditor)editor;
      // Moves to the given line at column 0.
      textEditor.gotoLine(line, 0, false);
      Ide.getMainWindow().toFront();
    }
  }

  /**
   * Tries the exact name first. Otherwise it splits at the first $: for a.Outer$Inner$Deep it
   * loads a.Outer and searches its nested classes for a.Outer.Inner.Deep. Without a $ or an outer
   * class it returns null; with an outer class but no nested match it returns the outer class.
   */
  private static JavaClass findClass(JavaManager manager, String className) {
    IdeLogger.writeLog("findClass(): " + className);
    SourceClass exactClass = manager.getSourceClass(className);
    IdeLogger.writeLog("exactClass = " + exactClass);
    if (exactClass != null) return exactClass;
    int dollarIndex = className.indexOf('$');
    if (dollarIndex == -1) return null;
    String outerClassName = className.substring(0, dollarIndex);
    IdeLogger.writeLog("outerClassName = " + outerClassName);
    SourceClass outerClass = manager.getSourceClass(outerClassName);
    IdeLogger.writeLog("outer class found = " + describeClass(outerClass));
    if (outerClass == null) return null;
    JavaClass innerClass = findInnerClass(outerClass, className.replace('$', '.'));
    IdeLogger.writeLog("innerClass = " + innerClass);
    if (innerClass != null) return innerClass;

    // fall back to the outer class when the nested one is not found
    return outerClass;
  }

  /**
   * Depth-first search comparing raw names, starting with the given class itself; null entries are
   * skipped and the first match wins.
   */
  private static JavaClass findInnerClass(JavaClass java2Class, String className) {
    if (className.equals(java2Class.getRawName()))
      return java2Class;
    for (JavaClass inner : (Collection<JavaClass>) java2Class.getDeclaredClasses()) {
      if (inner == null)
        continue;
      JavaClass found = findInnerClass(inner, className);
      if (found != null)
        return found;
    }
    return null;
  }

  /**
   * Null-safe name for log lines.
   */
  @Nullable private static String describeClass(@Nullable JavaClass c) {
    return c == null ? null : c.getName();
  }
}

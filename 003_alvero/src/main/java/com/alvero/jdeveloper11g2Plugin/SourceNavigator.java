/*
 * Implements AgentCallbacks by moving the IDE editor to a named class, field, method or line. Each
 * public callback checks its arguments, then runs the lookup synchronously on the Swing event
 * thread through invokeAndWait. It returns the boolean that the event-thread code left in a shared
 * MutableBoolean, and exceptions from invokeAndWait are swallowed, so the caller only ever sees
 * that flag. Every lookup follows the same path: get the active project, resolve the class through
 * its JavaManager with findClass, pick the member, then open the class's editor and place the
 * caret or line. If the member has no source position, the caret falls back to the class start.
 */
package com.alvero.jdeveloper11g2Plugin;

import java.util.ArrayList;
import java.util.Iterator;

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
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.jdeveloper.java.JavaManager;

import com.alvero.ide2.AgentCallbacks;
import com.alvero.ide2.PluginLog;
import com.alvero.util.MutableBoolean;

final class SourceNavigator implements AgentCallbacks {
    public SourceNavigator() {
    }

    /**
     * fieldName may be null; navigateToField then places the caret on the class itself.
     */
    @Override
    public boolean openClass(String className, String fieldName) {
        if (className == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
		
        PluginLog.log("className = " + className);
        PluginLog.log("fieldName = " + fieldName);

        final MutableBoolean result = new MutableBoolean();
        try {
            // Blocks the calling thread until FieldNavigationTask has run on the event thread, so
            // result is settled when this returns; an exception from invokeAndWait leaves result
            // untouched.
            SwingUtilities.invokeAndWait(new FieldNavigationTask(this, result, className, fieldName));
        } catch (Exception e) { // InvocationTargetException, InterruptedException
        }
        PluginLog.log("result = " + result);

        return result.get();
    }

    @Override
    public boolean openMethod(String className, String methodName, String[] paramTypes, String fileName, int lineNumber) {
        if (className == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (methodName == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (paramTypes == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }

        PluginLog.log("className = " + className + " methodName = " + methodName + " sourceFileName = " + fileName + " line = " + lineNumber);

        final MutableBoolean result = new MutableBoolean();
        try {
            SwingUtilities.invokeAndWait(new MethodNavigationTask(this, result, className, methodName, paramTypes));
        } catch (Exception e) { // InvocationTargetException, InterruptedException
        }
        PluginLog.log("result = " + result);

        return result.get();
    }

    @Override
    public boolean openLine(final String className, final int line) {
        if (className == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        // Like the other callbacks, this lookup and the editor call run on the event thread,
        // through invokeAndWait.
        final MutableBoolean result = new MutableBoolean();
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    final Project activeProject = Ide.getActiveProject();
                    if (activeProject == null) {
                        PluginLog.log("no active project");
                        return;
                    }

                    final JavaManager jm = JavaManager.getJavaManager(activeProject); 
                    final JavaClass jc = findClass(jm, className);
                    PluginLog.log("Found class = " + classNameOf(jc));
                    if (jc == null) {
                        return;
                    }

                    gotoLine(jc, line);
                    result.set(true);
                }
            });
        } catch (Exception e) { // InvocationTargetException, InterruptedException
        }
        return result.get();
    }

    @Override
    public String processCommand(String command) {
        if (command == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        // No command is handled: every non-null command yields null.
        return null;
    }

    /**
     * Returns false only when there is no active project or the class cannot be resolved;
     * otherwise it opens the class and returns true.
     */
    static boolean navigateToField(String className, String fieldName) {
        final Project activeProject = Ide.getActiveProject();
        if (activeProject == null) {
            PluginLog.log("no active project");
            return false;
        }

        final JavaManager jm = JavaManager.getJavaManager(activeProject); 
        final JavaClass jc = findClass(jm, className);
        PluginLog.log("Found class = " + classNameOf(jc));
        if (jc == null) {
            return false;
        }

        JavaField field = null;
        if (fieldName != null) {
            field = jc.getDeclaredField(fieldName);
        }
        PluginLog.log("field = " + field);

        // A null or undeclared field name leaves field null, so the caret goes to the class start;
        // for example, asking for "count" on a class without it lands on the class.
        final int offset;
        if (field != null) {
            offset = offsetOf(field);
        } else {
            offset = offsetOf(jc);
        }
        PluginLog.log("offset = " + offset);

        showCaretAt(jc, offset);
        return true;
    }

    /**
     * Returns the start offset of the element's source, or -1 when it has none; showCaretAt reads
     * -1 as a request to use the class start.
     */
    private static int offsetOf(JavaElement element) {
        final SourceElement se = element.getSourceElement();
        if (se == null) {
            return -1;
        }
        return se.getStartOffset();
    }

    static boolean navigateToMethod(String className, String methodName, String[] paramTypes) {
        final Project activeProject = Ide.getActiveProject();
        if (activeProject == null) {
            PluginLog.log("no active project");
            return false;
        }

        final JavaManager jm = JavaManager.getJavaManager(activeProject);
        final JavaClass jc = findClass(jm, className);
        PluginLog.log("Found class = " + classNameOf(jc));
        if (jc == null) {
            return false;
        }

        JavaMethod method = null;

        // "<clinit>" is resolved through getClinitMethod rather than by the name-and-parameter
        // search.
        if (!"<clinit>".equals(methodName)) {
            // Constructors are searched before methods, and the first match ends the loop.
            final ArrayList methodsAndConstructors = new ArrayList();
            methodsAndConstructors.addAll(jc.getDeclaredConstructors());
            methodsAndConstructors.addAll(jc.getDeclaredMethods());

            for (Iterator i = methodsAndConstructors.iterator(); i.hasNext();) {
                final Object obj = i.next();
                if (!(obj instanceof JavaMethod)) {
                    continue;
                }

                final JavaMethod m = (JavaMethod) obj;
                if (methodName.equals(m.getName())
                        && new TypeNameResolver().matches(paramTypes, m.getParameterTypes(), null)) {
                    method = m;
                    break;
                }
            }
        } else {
            method = jc.getClinitMethod();
        }
        PluginLog.log("method = " + method);

        // Finding no match, or no static initializer, still opens the class and returns true, with
        // the caret on the class.
        final JavaElement elementToShow = (method == null) ? (JavaElement) jc : method;
        showCaretAt(jc, offsetOf(elementToShow));
        return true;
    }

    /**
     * Opens the class's file in its default editor; only a code editor gets its caret moved and
     * the main window raised.
     */
    private static void showCaretAt(JavaClass jc, int offset) {
        final Editor editor = EditorUtil.openDefaultEditorInFrame(jc.getURL());
        if (editor instanceof CodeEditor) {
            final CodeEditor ce = (CodeEditor) editor;

            int dotPos = offset;
            if (dotPos == -1) {
                dotPos = offsetOf(jc); // fall back to the class if the element has no source
            }
            ce.setCaretPosition(dotPos);
            Ide.getMainWindow().toFront();
        }
    }

    /**
     * The line and column 0 are passed unchanged to CodeEditor.gotoLine, and only a code editor
     * gets the main window raised.
     */
    private static void gotoLine(JavaClass jc, int line) {
        final Editor editor = EditorUtil.openDefaultEditorInFrame(jc.getURL());
        if (editor instanceof CodeEditor) {
            ((CodeEditor)editor).gotoLine(line, 0, false);
            Ide.getMainWindow().toFront();
        }
    }

    /**
     * Resolves a binary class name to a source class by trying the exact name first. For a nested
     * name such as a.B$C, it then looks up the outer class a.B and searches it for a nested class
     * whose raw name is a.B.C. If the outer class exists but the nested one is not found, the
     * outer class is returned, so navigation still reaches the right file. A name without '$' that
     * is not found gives null.
     */
    private static JavaClass findClass(JavaManager jm, String className) {
        PluginLog.log("findClass(): " + className);

        final JavaClass exactClass = jm.getSourceClass(className);
        PluginLog.log("exactClass = " + exactClass);
        if (exactClass != null) {
            return exactClass;
        }

        // Only the first '$' splits the name, so a.B$C$D uses outer class a.B and searches for
        // a.B.C.D.
        final int nestedIndex = className.indexOf('$');
        if (nestedIndex == -1) {
            return null;
        }

        final String outerClassName = className.substring(0, nestedIndex);
        PluginLog.log("outerClassName = " + outerClassName);
        final JavaClass outerClass = jm.getSourceClass(outerClassName);
        PluginLog.log("outer class found = " + classNameOf(outerClass));
        if (outerClass == null) {
            return null;
        }

        final String dottedNestedClassName = className.replace('$', '.');
        final JavaClass innerClass = findNestedClass(outerClass, dottedNestedClassName);
        PluginLog.log("innerClass = " + innerClass);
        if (innerClass != null) {
            return innerClass;
        }

        return outerClass;
    }

    /**
     * Depth-first search that compares dottedName with the raw name of jc and then of each
     * declared class below it. Null entries are skipped, and null means no class matched at any
     * depth.
     */
    private static JavaClass findNestedClass(JavaClass jc, String dottedName) {
        if (dottedName.equals(jc.getRawName())) {
            return jc;
        }

        for (Iterator i = jc.getDeclaredClasses().iterator(); i.hasNext();) {
            final JavaClass nested = (JavaClass) i.next();
            if (nested == null) {
                continue;
            }

            final JavaClass result = findNestedClass(nested, dottedName);
            if (result != null) {
                return result;
            }
        }

        return null;
    }

    /**
     * Null-tolerant class name used only in log messages.
     */
    private static String classNameOf(JavaClass jc) {
        return (jc == null) ? null : jc.getName();
    }
}

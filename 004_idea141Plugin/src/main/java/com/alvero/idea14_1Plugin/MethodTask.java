/*
 * Finds a method by name and parameter type names in each filtered project and opens it, running
 * as a CheckedAction under runCheckedAction. The class is resolved by IdeNavigator.findPsiClass.
 * Overloads are filtered through ParamTypeMatcher, with the class and method type parameter names
 * passed along. The check run succeeds as soon as the class has a file, even if no method matches.
 * The real run opens the method or the class and, when the requested line falls inside the method
 * body, or inside the class for a static initializer, moves to that line.
 */
package com.alvero.idea14_1Plugin;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiCodeBlock;
import com.intellij.psi.PsiElementFactory;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiSubstitutor;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypeParameter;
import com.intellij.psi.util.MethodSignature;
import com.alvero.ideplugin.IdeLogger;
import com.alvero.ideplugin.JvmClassNames;
import com.alvero.util.MutableBoolean;

import java.util.HashSet;
import java.util.Set;

/**
 * All values come from IdeNavigator.openMethod, and result is the same flag that runCheckedAction
 * reads after the check.
 */
class MethodTask implements IdeNavigator.CheckedAction {
  final String className;
  final String methodName;
  final String[] params;
  final MutableBoolean result;
  final int line;
  final IdeNavigator navigator;

  MethodTask (IdeNavigator navigator, String aClassName, String aMethodName, String[] aParams, MutableBoolean aResult, int aLine) {
    this.navigator = navigator;
    className = aClassName;
    methodName = aMethodName;
    params = aParams;
    result = aResult;
    line = aLine;
  }

  @Override
  public void run (boolean checkOnly) {
    final String TAG = "to_method";

    IdeLogger.logTagged(TAG, "checkOnly=" + checkOnly);

    for (Project aProject : navigator.filterProjects(TAG)) {
      PsiClass aClass = IdeNavigator.findPsiClass(aProject, className);

      IdeLogger.logTagged(TAG, "class = " + aClass);
      if (aClass == null) {
        continue;
      }

      PsiElementFactory elementFactory = JavaPsiFacade.getInstance(aProject).getElementFactory();

      // Class-level type parameter names are merged with each method's own names so that the
      // matcher knows which names are type variables.
      Set<String> typeParameters = new HashSet<String>();
      for (PsiTypeParameter tp: aClass.getTypeParameters()) {
        typeParameters.add(tp.getName());
      }

      PsiMethod method = null;

      for (PsiMethod aMethod : aClass.getMethods()) {
        boolean doMatch = methodName.equals(aMethod.getName());

        if (!doMatch) {
          // "<init>" matches every constructor, and the overloads are then separated by parameter
          // matching alone.
          doMatch = aMethod.isConstructor() && "<init>".equals(methodName);
        }

        if (!doMatch) {
          continue;
        }

        IdeLogger.logTagged(TAG, "probing method: " + aMethod);

        HashSet<String> possibleTypeVariables = new HashSet<String>(typeParameters);
        for (PsiTypeParameter tp: aMethod.getTypeParameters()) {
          possibleTypeVariables.add(tp.getName());
        }

        // The signature is taken through a raw substitutor for this method, and its parameter
        // types are compared as canonical text by ParamTypeMatcher.
        PsiSubstitutor sub = elementFactory.createRawSubstitutor(aMethod);

        MethodSignature sig = aMethod.getSignature(sub);
        PsiType[] sigParamTypes = sig.getParameterTypes();

        ParamTypeMatcher paramTypeMatcher = new ParamTypeMatcher(this);

        if (!paramTypeMatcher.matchesSignature(params, sigParamTypes, possibleTypeVariables)) {
          continue;
        }

        // The first overload whose parameters match is the one used.
        method = aMethod;
        break;
      }

      IdeLogger.logTagged(TAG, "found method: " + method);
      final VirtualFile virtualFile = aClass.getContainingFile().getVirtualFile();

      if (virtualFile == null) {
        IdeLogger.logTagged(TAG, "virtualFile is null");
        continue;
      }

      // Success depends only on the class having a file; with no matching method the editor opens
      // at the class declaration.
      result.set(true);

      if (checkOnly) {
        return;
      }

      Editor editor = IdeNavigator.openEditor(aProject,new OpenFileDescriptor(aProject, virtualFile, method != null ? method.getTextOffset() : aClass.getTextOffset()));
      IdeLogger.logTagged(TAG, "opened editor: " + editor);

      /* -- Open file at specific line */

      boolean isStatic = JvmClassNames.isStaticInitializer(methodName);

      // Moving to a line requires an opened editor and a positive line, plus either a matched
      // method or a static initializer.
      if (editor != null && (method != null || isStatic) && line > 0) {
        Document document = editor.getDocument();

        TextRange tr;
        if (isStatic) {
          // for a static initializer block, the whole class range is used
          tr = aClass.getTextRange();
        } else {
          // Methods without a body, such as abstract ones, give a null range, so the line is not
          // applied.
          PsiCodeBlock body = method.getBody();
          tr = body != null ? body.getTextRange() : null;
        }

        if (tr != null) {
          int fromLine = document.getLineNumber(tr.getStartOffset());
          int toLine = document.getLineNumber(tr.getEndOffset());

          IdeLogger.logTagged(TAG, "textRange: " + fromLine + " " + toLine);

          if (fromLine <= line-1 && line-1 < toLine) {
            IdeLogger.logTagged(TAG, "will open line");
            // This second open of the same file moves the caret to the requested line in the
            // editor already shown.
            IdeNavigator.openEditor(aProject, new OpenFileDescriptor(aProject, virtualFile, line - 1, 0));
          } // else can't display line number, it's out of method bounds
        } else {
          IdeLogger.logTagged(TAG, "textRange is null");
        }
      }

      // The project loop carries on after this, so later matching projects are opened as well.
      IdeNavigator.requestAttention(aProject);
    }
  }
}

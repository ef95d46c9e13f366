/*
 * Lets SignatureMatcher compare IntelliJ parameter types by name, turning each PsiType into its
 * canonical text, such as java.lang.String.
 */
package com.alvero.idea14_1Plugin;

import com.intellij.psi.PsiType;
import com.alvero.ideplugin.SignatureMatcher;

import org.jetbrains.annotations.NotNull;

class ParamTypeMatcher extends SignatureMatcher {
  final MethodTask outer;

  ParamTypeMatcher (MethodTask outer) {
    this.outer = outer;
  }

  protected @NotNull String typeText (@NotNull PsiType type) {
    return type.getCanonicalText();
  }

  @Override
  protected @NotNull String toTypeName(@NotNull Object param) {
    return typeText((PsiType) param);
  }

}

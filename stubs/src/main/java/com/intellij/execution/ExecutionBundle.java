/* Stand-in for IntelliJ IDEA's execution framework, which Debian's IntelliJ core lacks: only what the plugin calls, done plainly. */
package com.intellij.execution;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public final class ExecutionBundle {
  private static final ResourceBundle bundle = ResourceBundle.getBundle("messages.ExecutionBundle");

  public static String message(String key, Object... params) {
    return MessageFormat.format(bundle.getString(key), params);
  }
}

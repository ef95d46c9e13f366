/* Stand-in for IntelliJ IDEA's execution framework, which Debian's IntelliJ core lacks: only what the plugin calls, done plainly. */
package com.intellij.execution.configurations;

import org.jdom.Element;

public interface RunnerSettings {
  void readExternal(Element element);

  void writeExternal(Element element);
}

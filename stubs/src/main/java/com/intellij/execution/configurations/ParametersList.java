/* Stand-in for IntelliJ IDEA's execution framework, which Debian's IntelliJ core lacks: only what the plugin calls, done plainly. */
package com.intellij.execution.configurations;

import java.util.ArrayList;
import java.util.List;

public class ParametersList {
  private final List<String> parameters = new ArrayList<>();

  public void add(String parameter) {
    parameters.add(parameter);
  }

  public List<String> getList() {
    return parameters;
  }

  public String getParametersString() {
    // Unlike IntelliJ, parameters holding spaces are not quoted.
    return String.join(" ", parameters);
  }
}

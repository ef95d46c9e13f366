/* Stand-in for IntelliJ IDEA's execution framework, which Debian's IntelliJ core lacks: only what the plugin calls, done plainly. */
package com.intellij.execution.configurations;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.projectRoots.Sdk;

public class JavaParameters {
  private final ParametersList vmParameters = new ParametersList();
  private Sdk jdk;
  private String mainClass = "";

  public void setJdk(Sdk jdk) {
    this.jdk = jdk;
  }

  public String getJdkPath() throws ExecutionException {
    if (jdk == null) {
      throw new ExecutionException("No JDK specified");
    }
    return jdk.getHomePath();
  }

  public ParametersList getVMParametersList() {
    return vmParameters;
  }

  public void setMainClass(String mainClass) {
    this.mainClass = mainClass;
  }

  public String getCommandLine() {
    return jdk.getHomePath() + "/bin/java " + vmParameters.getParametersString() + " " + mainClass;
  }
}

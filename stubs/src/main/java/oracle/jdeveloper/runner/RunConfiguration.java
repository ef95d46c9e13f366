/* Stand-in for the JDeveloper 11g API: only what the extension calls, done plainly. */
package oracle.jdeveloper.runner;

public class RunConfiguration {
  private final String name;
  private final boolean custom;
  private final String mainClass;
  private String javaOptions;
  private String vmName = "";

  public RunConfiguration(String name, String mainClass, String javaOptions) {
    this.name = name;
    this.custom = false;
    this.mainClass = mainClass;
    this.javaOptions = javaOptions;
  }

  public RunConfiguration(RunConfiguration other, String name, boolean custom) {
    this.name = name;
    this.custom = custom;
    this.mainClass = other.mainClass;
    this.javaOptions = other.javaOptions;
    this.vmName = other.vmName;
  }

  public String getName() {
    return name;
  }

  public boolean isCustom() {
    return custom;
  }

  public String getMainClass() {
    return mainClass;
  }

  public String getVMName() {
    return vmName;
  }

  public void setVMName(String vmName) {
    this.vmName = vmName;
  }

  public String getJavaOptions() {
    return javaOptions;
  }

  public void setJavaOptions(String javaOptions) {
    this.javaOptions = javaOptions;
  }

  @Override
  public String toString() {
    return name;
  }
}

/* Stand-in for the JDeveloper 11g API: only what the extension calls, done plainly. */
package oracle.jdevimpl.runner;

public final class RunMgrArb {
  private static final String[] strings = {"Run", "Debug", "No Run Configuration"};

  public static String getString(int id) {
    return strings[id];
  }
}

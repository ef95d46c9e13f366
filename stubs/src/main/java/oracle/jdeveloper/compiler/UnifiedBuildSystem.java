/* Stand-in for the JDeveloper 11g API: only what the extension calls, done plainly. */
package oracle.jdeveloper.compiler;

import oracle.ide.compiler.Compiler;

public final class UnifiedBuildSystem {
  private static final UnifiedBuildSystem instance = new UnifiedBuildSystem();

  public static UnifiedBuildSystem getInstance() {
    return instance;
  }

  /** Waits for the running build to end; 0 waits without a limit. */
  public void join(long millis) throws InterruptedException {
    Compiler.getCompiler().waitForBuild(millis);
  }
}

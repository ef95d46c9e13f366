/* Stand-in for the JDeveloper 11g API: only what the extension calls, done plainly. */
package oracle.ide.compiler;

import oracle.ide.Context;

public interface BuildSystemListener {
  void buildWillStart(Context context);

  void buildFinished(int errors, int warnings, int status);

  void cleanWillStart(Context context);

  void cleanFinished(Context context);
}

/* Stand-in for the JDeveloper 11g API: only what the extension calls, done plainly. */
package oracle.ide;

public interface Addin {
  void initialize();
}

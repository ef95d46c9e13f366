/* Stand-in for the JDeveloper 11g API: only what the extension calls, done plainly. */
package oracle.ide.exception;

public class SingletonClassException extends RuntimeException {
  public SingletonClassException(String className) {
    super(className);
  }
}

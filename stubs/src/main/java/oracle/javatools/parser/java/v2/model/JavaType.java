/* Stand-in for the JDeveloper 11g API: only what the extension calls, done plainly. */
package oracle.javatools.parser.java.v2.model;

/** A type by its erased, fully qualified name, nested classes joined with '.'. */
public class JavaType {
  private final String rawName;

  public JavaType(String rawName) {
    this.rawName = rawName;
  }

  public String getRawName() {
    return rawName;
  }

  @Override
  public String toString() {
    return rawName;
  }
}

/* Stand-in for the JDeveloper 11g API: only what the extension calls, done plainly. */
package oracle.javatools.parser.java.v2.model;

public final class JavaField implements JavaElement {
  private final String name;
  private final SourceElement source;

  public JavaField(String name, int offset) {
    this.name = name;
    this.source = new SourceElement(offset);
  }

  public String getName() {
    return name;
  }

  @Override
  public SourceElement getSourceElement() {
    return source;
  }

  @Override
  public String toString() {
    return name + "@" + source.getStartOffset();
  }
}

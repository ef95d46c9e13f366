/* Stand-in for the JDeveloper 11g API: only what the extension calls, done plainly. */
package oracle.javatools.parser.java.v2.model;

/** A method, constructor (named "<init>") or static initializer (named "<clinit>"). */
public final class JavaMethod implements JavaElement {
  private final String name;
  private final JavaType[] parameterTypes;
  private final SourceElement source;

  public JavaMethod(String name, JavaType[] parameterTypes, int offset) {
    this.name = name;
    this.parameterTypes = parameterTypes;
    this.source = new SourceElement(offset);
  }

  public String getName() {
    return name;
  }

  public JavaType[] getParameterTypes() {
    return parameterTypes;
  }

  @Override
  public SourceElement getSourceElement() {
    return source;
  }

  @Override
  public String toString() {
    return name + java.util.Arrays.toString(parameterTypes) + "@" + source.getStartOffset();
  }
}

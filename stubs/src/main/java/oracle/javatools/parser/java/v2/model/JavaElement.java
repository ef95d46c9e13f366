/* Stand-in for the JDeveloper 11g API: only what the extension calls, done plainly. */
package oracle.javatools.parser.java.v2.model;

public interface JavaElement {
  SourceElement getSourceElement();
}

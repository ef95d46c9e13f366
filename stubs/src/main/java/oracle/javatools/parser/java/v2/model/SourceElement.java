/* Stand-in for the JDeveloper 11g API: only what the extension calls, done plainly. */
package oracle.javatools.parser.java.v2.model;

/** Where an element's declaration starts in its source file. */
public final class SourceElement {
  private final int startOffset;

  public SourceElement(int startOffset) {
    this.startOffset = startOffset;
  }

  public int getStartOffset() {
    return startOffset;
  }
}

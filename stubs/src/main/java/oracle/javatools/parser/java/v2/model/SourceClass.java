/* Stand-in for the JDeveloper 11g API: only what the extension calls, done plainly. */
package oracle.javatools.parser.java.v2.model;

import java.net.URL;

/** A class declared in one of the project's source files. */
public class SourceClass extends JavaClass {
  public SourceClass(String rawName, URL url, int offset) {
    super(rawName, url, offset);
  }
}

/* Stand-in for the JDeveloper 11g API: only what the extension calls, done plainly. */
package oracle.ide.editor;

import java.net.URL;

public class Editor {
  protected final URL url;

  protected Editor(URL url) {
    this.url = url;
  }

  public URL getURL() {
    return url;
  }
}

/* Stand-in for the JDeveloper 11g API: only what the extension calls, done plainly. */
package oracle.ide.ceditor;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import oracle.ide.editor.Editor;

/** A text editor on one file; moving the caret prints the file and the 1-based line. */
public class CodeEditor extends Editor {
  public CodeEditor(URL url) {
    super(url);
  }

  public void setCaretPosition(int offset) {
    String text;
    try {
      text = new String(Files.readAllBytes(Paths.get(url.toURI())), "UTF-8");
    } catch (IOException | URISyntaxException e) {
      throw new IllegalStateException(e);
    }
    int line = 1;
    for (int i = 0; i < offset && i < text.length(); i++) {
      if (text.charAt(i) == '\n') {
        line++;
      }
    }
    // Only printed; unlike JDeveloper, the caret is not moved.
    System.out.println("editor: " + url.getPath() + " caret at offset " + offset + ", line " + line);
  }

  public void gotoLine(int line, int column, boolean select) {
    System.out.println("editor: " + url.getPath() + " go to line " + line + ", column " + column);
  }
}

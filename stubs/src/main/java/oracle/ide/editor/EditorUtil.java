/* Stand-in for the JDeveloper 11g API: only what the extension calls, done plainly. */
package oracle.ide.editor;

import java.net.URL;
import oracle.ide.ceditor.CodeEditor;

public final class EditorUtil {
  /** Opens a code editor on the file and prints which file it opened. */
  public static Editor openDefaultEditorInFrame(URL url) {
    System.out.println("editor: open " + url.getPath());
    return new CodeEditor(url);
  }
}

/* Stand-in for the JDeveloper 11g API: only what the extension calls, done plainly. */
package oracle.ide.model.panels;

import java.io.InputStream;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.model.Project;
import oracle.ide.panels.TraversableContext;

/**
 * The project properties dialog: opens the pages that the extensions' META-INF/extension.xml
 * register under the names asked for, lets the user edit them, and applies them on OK.
 */
public final class ProjectPropertiesDialog {
  /** What the user does while the dialog is open; by default nothing. */
  public static Consumer<ProjectSettingsTraversablePanel> user = panel -> {};

  public static boolean showDialog(Context context, Ide.MainWindow parent, Project project, String[] pageNames) {
    boolean shown = false;
    for (String name : pageNames) {
      ProjectSettingsTraversablePanel panel = createPage(name);
      if (panel == null) {
        System.out.println("project properties: no page " + name);
        continue;
      }
      TraversableContext tc = new TraversableContext(project);
      System.out.println("project properties: " + name);
      panel.onProjectPanelEntry(tc);
      user.accept(panel);
      panel.onExit(tc);
      shown = true;
    }
    return shown;
  }

  private static ProjectSettingsTraversablePanel createPage(String name) {
    Pattern page = Pattern.compile("<page\\s+[^>]*label=\"([^\"]*)\"[^>]*class=\"([^\"]*)\"");
    try (InputStream in = ProjectPropertiesDialog.class.getClassLoader().getResourceAsStream("META-INF/extension.xml")) {
      if (in == null) {
        return null;
      }
      Matcher m = page.matcher(new String(in.readAllBytes(), "UTF-8"));
      while (m.find()) {
        if (m.group(1).equals(name)) {
          return (ProjectSettingsTraversablePanel) Class.forName(m.group(2)).getConstructor().newInstance();
        }
      }
      return null;
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }
}

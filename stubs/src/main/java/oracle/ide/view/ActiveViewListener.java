/* Stand-in for the JDeveloper 11g API: only what the extension calls, done plainly. */
package oracle.ide.view;

public interface ActiveViewListener {
  void activeViewChanged(ActiveViewEvent event);
}

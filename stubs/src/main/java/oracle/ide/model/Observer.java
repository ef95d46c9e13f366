/* Stand-in for the JDeveloper 11g API: only what the extension calls, done plainly. */
package oracle.ide.model;

public interface Observer {
  void update(Object source, UpdateMessage message);
}

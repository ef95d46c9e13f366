/* Stand-in for the JDeveloper 11g API: only what the extension calls, done plainly. */
package oracle.ide.model;

public class UpdateMessage {
  private final int messageId;

  public UpdateMessage(int messageId) {
    this.messageId = messageId;
  }

  public int getMessageID() {
    return messageId;
  }
}

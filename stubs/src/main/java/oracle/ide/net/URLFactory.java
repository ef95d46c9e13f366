/* Stand-in for the JDeveloper 11g API: only what the extension calls, done plainly. */
package oracle.ide.net;

import java.net.MalformedURLException;
import java.net.URL;

public final class URLFactory {
  public static URL newURL(String spec) {
    try {
      return new URL(spec);
    } catch (MalformedURLException e) {
      return null;
    }
  }

  public static URL newURL(URL base, String relative) {
    try {
      return new URL(base, relative);
    } catch (MalformedURLException e) {
      return null;
    }
  }
}

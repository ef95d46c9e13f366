/* Stand-in for the JDeveloper 11g API: only what the extension calls, done plainly. */
package oracle.ide.net;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

public final class URLFileSystem {
  public static boolean exists(URL url) {
    try {
      return new File(url.toURI()).exists();
    } catch (URISyntaxException | IllegalArgumentException e) {
      return false;
    }
  }

  public static URL getParent(URL url) {
    try {
      return url.toURI().resolve(url.getPath().endsWith("/") ? ".." : ".").toURL();
    } catch (URISyntaxException | MalformedURLException e) {
      return null;
    }
  }

  /** The spec of url relative to the folder that holds base. */
  public static String toRelativeSpec(URL url, URL base) {
    try {
      return getParent(base).toURI().relativize(url.toURI()).toString();
    } catch (URISyntaxException e) {
      return url.toString();
    }
  }
}

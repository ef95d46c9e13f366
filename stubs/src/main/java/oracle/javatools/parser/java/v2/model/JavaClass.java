/* Stand-in for the JDeveloper 11g API: only what the extension calls, done plainly. */
package oracle.javatools.parser.java.v2.model;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class JavaClass extends JavaType implements JavaElement {
  private final URL url;
  private final SourceElement source;
  final List<JavaField> fields = new ArrayList<>();
  final List<JavaMethod> methods = new ArrayList<>();
  final List<JavaMethod> constructors = new ArrayList<>();
  final List<JavaClass> classes = new ArrayList<>();
  JavaMethod clinit;

  public JavaClass(String rawName, URL url, int offset) {
    super(rawName);
    this.url = url;
    this.source = new SourceElement(offset);
  }

  public String getName() {
    return getRawName();
  }

  public URL getURL() {
    return url;
  }

  @Override
  public SourceElement getSourceElement() {
    return source;
  }

  public JavaField getDeclaredField(String name) {
    for (JavaField f : fields) {
      if (f.getName().equals(name)) {
        return f;
      }
    }
    return null;
  }

  public Collection getDeclaredMethods() {
    return methods;
  }

  public Collection getDeclaredConstructors() {
    return constructors;
  }

  public Collection getDeclaredClasses() {
    return classes;
  }

  public JavaMethod getClinitMethod() {
    return clinit;
  }

  public void add(JavaField field) {
    fields.add(field);
  }

  public void add(JavaMethod method) {
    if (method.getName().equals("<init>")) {
      constructors.add(method);
    } else if (method.getName().equals("<clinit>")) {
      clinit = method;
    } else {
      methods.add(method);
    }
  }

  public void add(JavaClass nested) {
    classes.add(nested);
  }
}

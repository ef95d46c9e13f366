/* Stand-in for the JDeveloper 11g API: only what the extension calls, done plainly. */
package oracle.jdeveloper.java;

import com.sun.source.tree.BlockTree;
import com.sun.source.tree.ClassTree;
import com.sun.source.tree.CompilationUnitTree;
import com.sun.source.tree.MethodTree;
import com.sun.source.tree.Tree;
import com.sun.source.tree.VariableTree;
import com.sun.source.util.JavacTask;
import com.sun.source.util.SourcePositions;
import com.sun.source.util.TreePath;
import com.sun.source.util.Trees;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.lang.model.element.Element;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.VariableElement;
import javax.lang.model.util.Types;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;
import oracle.ide.model.Project;
import oracle.javatools.parser.java.v2.model.JavaField;
import oracle.javatools.parser.java.v2.model.JavaMethod;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.SourceClass;

/**
 * The Java model of a project: every .java file under the project folder, parsed and attributed
 * with the JDK's own compiler, so classes, members, parameter types and offsets are real.
 */
public final class JavaManager {
  private static final HashMap<Project, JavaManager> managers = new HashMap<>();
  private final HashMap<String, SourceClass> classes = new HashMap<>();

  public static synchronized JavaManager getJavaManager(Project project) {
    return managers.computeIfAbsent(project, JavaManager::new);
  }

  private JavaManager(Project project) {
    try (Stream<Path> walk = Files.walk(new File(project.getURL().toURI()).toPath())) {
      List<File> sources = walk.filter(p -> p.toString().endsWith(".java")).map(Path::toFile).collect(Collectors.toList());
      if (!sources.isEmpty()) {
        parse(sources);
      }
    } catch (IOException | URISyntaxException e) {
      throw new IllegalStateException(e);
    }
  }

  public SourceClass getSourceClass(String name) {
    return classes.get(name);
  }

  private void parse(List<File> sources) throws IOException {
    JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
    StandardJavaFileManager files = compiler.getStandardFileManager(null, null, null);
    Iterable<? extends JavaFileObject> units = files.getJavaFileObjectsFromFiles(sources);
    JavacTask task = (JavacTask) compiler.getTask(null, files, d -> {}, List.of("-proc:none"), null, units);
    List<CompilationUnitTree> trees = new ArrayList<>();
    task.parse().forEach(trees::add);
    task.analyze();
    Trees treeUtil = Trees.instance(task);
    for (CompilationUnitTree unit : trees) {
      String pkg = unit.getPackageName() == null ? "" : unit.getPackageName() + ".";
      URL url = new File(unit.getSourceFile().toUri()).toURI().toURL();
      for (Tree t : unit.getTypeDecls()) {
        if (t instanceof ClassTree) {
          addClass(treeUtil, task.getTypes(), unit, url, pkg, (ClassTree) t);
        }
      }
    }
  }

  private SourceClass addClass(Trees trees, Types types, CompilationUnitTree unit, URL url, String prefix, ClassTree tree) {
    SourcePositions positions = trees.getSourcePositions();
    String name = prefix + tree.getSimpleName();
    SourceClass c = new SourceClass(name, url, (int) positions.getStartPosition(unit, tree));
    classes.put(name, c);
    for (Tree member : tree.getMembers()) {
      int offset = (int) positions.getStartPosition(unit, member);
      if (member instanceof ClassTree) {
        c.add(addClass(trees, types, unit, url, name + ".", (ClassTree) member));
      } else if (member instanceof VariableTree) {
        c.add(new JavaField(((VariableTree) member).getName().toString(), offset));
      } else if (member instanceof BlockTree && ((BlockTree) member).isStatic()) {
        c.add(new JavaMethod("<clinit>", new JavaType[0], offset));
      } else if (member instanceof MethodTree) {
        Element e = trees.getElement(TreePath.getPath(unit, member));
        List<JavaType> params = new ArrayList<>();
        if (e instanceof ExecutableElement) {
          for (VariableElement p : ((ExecutableElement) e).getParameters()) {
            params.add(new JavaType(types.erasure(p.asType()).toString()));
          }
        }
        c.add(new JavaMethod(((MethodTree) member).getName().toString(), params.toArray(new JavaType[0]), offset));
      }
    }
    return c;
  }
}

/*
 * Resolves a JVM binary class name against the source and library roots the IDE has registered and
 * opens an editor at that class, or at a field, a method or a line in it. Each navigation entry
 * point first gets a ClassHandle from findClassHandle, which searches the roots collected by
 * collectClasspathScopes. It then resolves the target element inside a JavaSource user action task
 * at the UP_TO_DATE phase and hands the editor work to the AWT event thread through
 * runOnEventThread. So the boolean these entry points return says that a target was found, not
 * that the editor actually opened. openMethod can run a second task, MemberPositionTask with
 * ElementTreeFinder, to learn the member's source span before choosing to open an exact line.
 */
package com.alvero.plugin.netbeans70.navigate;

import com.sun.source.tree.ClassTree;
import com.sun.source.tree.CompilationUnitTree;
import com.sun.source.tree.MethodTree;
import com.sun.source.tree.Tree;
import com.sun.source.tree.VariableTree;
import com.sun.source.util.SourcePositions;
import com.sun.source.util.TreePathScanner;
import com.alvero.ideplugin.IdeLogger;
import com.alvero.ideplugin.JvmClassNames;
import com.alvero.ideplugin.SignatureMatcher;
import com.alvero.util.Assertions;
import com.alvero.util.MutableBoolean;

import java.awt.EventQueue;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.TypeElement;
import javax.lang.model.element.VariableElement;
import javax.lang.model.util.ElementFilter;
import javax.swing.text.StyledDocument;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.netbeans.api.java.classpath.ClassPath;
import org.netbeans.api.java.queries.SourceForBinaryQuery;
import org.netbeans.api.java.source.CancellableTask;
import org.netbeans.api.java.source.ClassIndex;
import org.netbeans.api.java.source.ClasspathInfo;
import org.netbeans.api.java.source.CompilationController;
import org.netbeans.api.java.source.CompilationInfo;
import org.netbeans.api.java.source.ElementHandle;
import org.netbeans.api.java.source.JavaSource;
import org.netbeans.api.java.source.SourceUtils;
import org.netbeans.api.java.source.Task;
import org.netbeans.api.java.source.ui.ElementOpen;
import org.netbeans.spi.java.classpath.support.ClassPathSupport;
import org.openide.cookies.EditorCookie;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;
import org.openide.text.Line;
import org.openide.text.NbDocument;
import org.openide.util.Lookup;
import org.openide.windows.WindowManager;

public final class SourceNavigator {
    /**
     * Used as the boot and compile paths for source roots, and as the compile and source paths for
     * binary roots, so each ClasspathInfo built in collectClasspathScopes carries only the one
     * root it was made for.
     */
    private static final ClassPath emptyClassPath = ClassPathSupport.createClassPath(new FileObject[0]);

    /**
     * lineNumber is one-based. The method returns true as soon as the class element resolves.
     * Opening the file and showing the line happen later on the event thread, where any failure is
     * only logged.
     */
    public static boolean openLine(final String className, final int lineNumber) {
        final String tag = "to_line";
        IdeLogger.logTagged(tag, "className = " + className + " lineNumber = " + lineNumber);
        final ClassHandle classHandle = findClassHandle(className);
        if (classHandle == null) {
            IdeLogger.logTagged(tag, "classHandle == null");
            return false;
        }
        final MutableBoolean result = new MutableBoolean();
        try {
            // runUserActionTask runs the task before returning, so result already holds the task's
            // outcome at the return below. Any exception it throws is swallowed, and result then
            // stays false unless the task had already set it.
            classHandle.source.runUserActionTask(new CancellableTask<CompilationController>() {
                public void cancel() {
                }

                public void run(CompilationController controller) throws IOException {
                    // The handle must resolve against a fully parsed and attributed compilation,
                    // which this phase provides.
                    controller.toPhase(JavaSource.Phase.UP_TO_DATE);
                    final Element element = classHandle.handle.resolve(controller);
                    IdeLogger.logTagged(tag, "targetElement = " + element);
                    if (element == null) {
                        return;
                    }
                    // Set before the editor work is queued, so later failures while opening the
                    // file cannot change the returned value.
                    result.set(true);
                    runOnEventThread(new Runnable() {
                        public void run() {
                            try {
                                JavaSource source = classHandle.source;
                                ElementHandle<?> h = ElementHandle.create(element);
                                FileObject f = SourceUtils.getFile(h, source.getClasspathInfo());
                                DataObject dob = DataObject.find(f);
                                EditorCookie ec = dob.getCookie(EditorCookie.class);
                                Line line = ec.getLineSet().getOriginal(lineNumber - 1);
                                line.show(Line.ShowOpenType.OPEN, Line.ShowVisibilityType.FOCUS);

                                // Brings the IDE main window in front of whatever application
                                // asked for the navigation.
                                WindowManager.getDefault().getMainWindow().toFront();
                            } catch (Throwable e) {
                                IdeLogger.logTaggedException(tag, e);
                            }
                        }
                    });
                }
            }, false);
        } catch (Exception ignore) {
        }
        // False when the class index had the class but its handle did not resolve, or when the
        // task threw.
        return result.get();
    }

    /**
     * Opens the declaration of fieldName inside the class, or the class itself when fieldName is
     * null or no field with that exact simple name is declared there. Returns false when neither
     * the field nor the class resolves.
     */
    static boolean openClass(@NotNull String className, @Nullable final String fieldName) {
        final String tag = "to_class";
        IdeLogger.logTagged(tag, "className = " + className + " fieldName = " + fieldName);
        final ClassHandle classHandle = findClassHandle(className);
        if (classHandle == null) {
            IdeLogger.logTagged(tag, "classHandle == null");
            return false;
        }
        final MutableBoolean result = new MutableBoolean();
        try {
            classHandle.source.runUserActionTask(new CancellableTask<CompilationController>() {
                public void cancel() {
                }

                public void run(CompilationController controller) throws IOException {
                    controller.toPhase(JavaSource.Phase.UP_TO_DATE);
                    Element target = null;
                    TypeElement typeElement = classHandle.handle.resolve(controller);
                    // findField also returns null for a null typeElement, so an unresolved class
                    // ends at the null check below and the method returns false.
                    if (fieldName != null) {
                        target = findField(typeElement, fieldName);
                    }
                    if (target == null) {
                        target = typeElement;
                    }
                    IdeLogger.logTagged(tag, "targetElement = " + target);
                    if (target == null) {
                        return;
                    }
                    final Element element = target;
                    result.set(true);
                    runOnEventThread(new Runnable() {
                        public void run() {
                            // ElementOpen locates and opens the declaration using the class's own
                            // classpath info, because the element came from that source's
                            // compilation.
                            ElementOpen.open(classHandle.source.getClasspathInfo(), element);
                            WindowManager.getDefault().getMainWindow().toFront();
                        }
                    });
                }
            }, false);
        } catch (Exception ignore) {
        }
        return result.get();
    }

    /**
     * Opens a method or constructor matched by name and parameter type names, with "<init>" naming
     * constructors and an empty methodName meaning the class itself. When lineNumber is positive,
     * the exact line is opened if it lies inside the matched member's source span. Otherwise the
     * declaration is opened.
     */
    static boolean openMethod(@NotNull String className, @NotNull final String methodName, @NotNull final String[] parameterTypes, @Nullable String sourceFileName, final int lineNumber) {
        final String tag = "to_method";
        IdeLogger.logTagged(tag, "className = " + className + " methodName = " + methodName + " sourceFileName = " + sourceFileName + " line = " + lineNumber);

        // navigate by the source file directly when its name or the method name calls for it
        if (sourceFileName != null && (!JvmClassNames.isJavaFileName(sourceFileName) || JvmClassNames.isSyntheticName(methodName))) {
            // On this path no Java element lookup happens at all. The file is located only by the
            // package of className and sourceFileName.
            return openSourceFile(className, sourceFileName, lineNumber);
        }

        final ClassHandle classHandle = findClassHandle(className);
        if (classHandle == null) {
            IdeLogger.logTagged(tag, "classHandle == null");
            return false;
        }
        final MutableBoolean result = new MutableBoolean();
        try {
            classHandle.source.runUserActionTask(new CancellableTask<CompilationController>() {
                public void cancel() {
                }

                public void run(CompilationController controller) throws IOException {
                    controller.toPhase(JavaSource.Phase.UP_TO_DATE);
                    Element target = null;
                    final TypeElement typeElement = classHandle.handle.resolve(controller);
                    // An empty methodName, or a class that did not resolve, skips the method
                    // search. The class element then becomes the target, or the call fails when
                    // that is null too.
                    if (!methodName.isEmpty() && typeElement != null) {
                        target = findMethod(typeElement, methodName, parameterTypes);
                    }
                    if (target == null) {
                        target = typeElement;
                    }
                    IdeLogger.logTagged(tag, "targetElement = " + target);
                    if (target == null) {
                        return;
                    }
                    final Element element = target;
                    result.set(true);
                    runOnEventThread(new Runnable() {
                        public void run() {
                            try {
                                JavaSource source = classHandle.source;
                                ElementHandle<?> h = ElementHandle.create(element);
                                ClasspathInfo sourcePathInfo = source.getClasspathInfo();
                                // Line-level navigation is tried only for a resolved method, or
                                // when methodName counts as an initializer name, and only with a
                                // positive lineNumber. Everything else opens the declaration.
                                boolean isMethod = element instanceof ExecutableElement;
                                boolean isConstructor = JvmClassNames.isInitializerName(methodName);
                                if ((isMethod || isConstructor) && lineNumber > 0) {
                                    try {
                                        // For an initializer name, the type handle is used instead
                                        // of the element handle, so the span measured below covers
                                        // the whole class. Any line inside the class then counts
                                        // as within range. This also works when no constructor
                                        // matched and the element is the type itself.
                                        ElementHandle<?> handle = isConstructor ? ElementHandle.create(typeElement) : h;
                                        FileObject file = SourceUtils.getFile(handle, sourcePathInfo);
                                        DataObject dob = DataObject.find(file);
                                        EditorCookie ec = dob.getCookie(EditorCookie.class);
                                        StyledDocument document = ec.openDocument();
                                        MemberPositionTask t = new MemberPositionTask(handle);
                                        // MemberPositionTask fills startOffset and endOffset from
                                        // the member's tree. If no tree for the handle is found,
                                        // both stay at -1.
                                        source.runUserActionTask(t, true);
                                        // findLineNumber turns a character offset into a
                                        // zero-based line index, the same base used for adjusted
                                        // below.
                                        int startLine = NbDocument.findLineNumber(document, t.startOffset);
                                        IdeLogger.logTagged(tag, "startLine = " + startLine);
                                        int endLine = NbDocument.findLineNumber(document, t.endOffset);
                                        IdeLogger.logTagged(tag, "endLine = " + endLine);
                                        // Example: the member spans line indexes 40 to 55 and
                                        // lineNumber is 48, so adjusted is 47 and that line opens.
                                        // With lineNumber 60, adjusted is 59, and control falls
                                        // through to ElementOpen.open.
                                        int adjusted = lineNumber - 1;
                                        // open the exact line only if it lies within the member
                                        if (startLine <= adjusted && adjusted <= endLine) {
                                            IdeLogger.logTagged(tag, "will open line");
                                            Line line = ec.getLineSet().getOriginal(adjusted);
                                            line.show(Line.ShowOpenType.OPEN, Line.ShowVisibilityType.FOCUS);
                                            WindowManager.getDefault().getMainWindow().toFront();
                                            return;
                                        }
                                    } catch (Throwable e) {
                                        // A failure while measuring or showing the line is logged.
                                        // Control then falls through to opening the element's
                                        // declaration instead of giving up.
                                        IdeLogger.logTaggedException(tag, e);
                                    }
                                }
                                // Opens h, the matched element, even on the constructor path,
                                // where the type handle was used only to measure the span.
                                ElementOpen.open(sourcePathInfo, h);
                                WindowManager.getDefault().getMainWindow().toFront();
                            } catch (Throwable e) {
                                IdeLogger.logTaggedException(tag, e);
                            }
                        }
                    });
                }
            }, false);
        } catch (Exception ignore) {
        }
        return result.get();
    }

    /**
     * When called on the event thread, r has finished by the time this returns. From any other
     * thread r is only queued, so callers cannot rely on its effects yet.
     */
    static void runOnEventThread(Runnable r) {
        if (EventQueue.isDispatchThread()) {
            r.run();
        } else {
            EventQueue.invokeLater(r);
        }
    }

    /**
     * "<init>" selects the declared constructors and any other name selects the declared methods.
     * The first element in declaration order whose name and parameter type names match is
     * returned, or null when none match.
     */
    private static ExecutableElement findMethod(TypeElement typeElement, String methodName, String[] parameterTypes) {
        List<ExecutableElement> executableElements;
        if ("<init>".equals(methodName)) {
            executableElements = ElementFilter.constructorsIn(typeElement.getEnclosedElements());
        } else {
            executableElements = ElementFilter.methodsIn(typeElement.getEnclosedElements());
        }
        SignatureMatcher<VariableElement> matcher = new SignatureMatcher<VariableElement>() {
            @NotNull
            @Override
            protected String toTypeName(@NotNull VariableElement p) {
                // The parameter's type mirror rendered as a string. This is the text the matcher
                // compares with the corresponding entry of parameterTypes.
                return p.asType().toString();
            }
        };
        // matchesKindAndName checks the name first, so the signature comparison runs only for
        // elements with the requested name.
        for (ExecutableElement m : executableElements) {
            if (matchesKindAndName(methodName, m)) {
                if (matcher.matchesSignature(parameterTypes, m.getParameters().toArray(new VariableElement[]{}), null)) {
                    return m;
                }
            }
        }
        return null;
    }

    /**
     * Searches only fields declared directly in aClass, not inherited ones, and compares simple
     * names exactly. The first match in declaration order is returned. A null class or null name
     * gives null.
     */
    private static VariableElement findField(TypeElement aClass, String fieldName) {
        if (aClass == null || fieldName == null) {
            return null;
        }
        for (VariableElement field : ElementFilter.fieldsIn(aClass.getEnclosedElements())) {
            if (field.getSimpleName().contentEquals(fieldName)) {
                return field;
            }
        }
        return null;
    }

    /**
     * Methods match by simple name. Constructors and instance initializers both answer to
     * "<init>", and static initializers to "<clinit>". Every other element kind never matches.
     */
    private static boolean matchesKindAndName(String methodName, ExecutableElement executableElement) {
        switch (executableElement.getKind()) {
            case METHOD:
                return executableElement.getSimpleName().contentEquals(methodName);
            case CONSTRUCTOR:
            case INSTANCE_INIT:
                return "<init>".equals(methodName);
            case STATIC_INIT:
                return "<clinit>".equals(methodName);
        }
        return false;
    }

    /**
     * With a target, the method is looked up on the target's runtime class, and c is ignored.
     * Without one, it is a static call on c, which must then be non-null. getDeclaredMethod finds
     * only methods declared by that class itself, and setAccessible allows calling non-public
     * ones.
     */
    private static Object invokeNoArgMethod(@Nullable Class<?> c, @Nullable Object target, String methodName) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method method;
        if (target != null) {
            method = target.getClass().getDeclaredMethod(methodName);
        } else {
            if (c == null) {
                Assertions.fail();
            }
            method = c.getDeclaredMethod(methodName);
        }
        // Needed because the methods reached here belong to IDE internals that are not public API.
        method.setAccessible(true);
        return method.invoke(target);
    }

    /**
     * Builds a new table on every call, mapping each registered root to the index scope to search.
     * Project and library source roots get the SOURCE scope, and binary library roots get
     * DEPENDENCIES. Any exception stops collection and returns whatever was added so far.
     * Hashtable iteration order is unspecified, so callers search the roots in no fixed order.
     */
    @NotNull
    private static Hashtable<ClasspathInfo, ClassIndex.SearchScope> collectClasspathScopes() {
        final Hashtable<ClasspathInfo, ClassIndex.SearchScope> sourcePathInfoScopes = new Hashtable<ClasspathInfo, ClassIndex.SearchScope>();
        try {
            // PathRegistry is not public API, so it is reached by reflection
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
            Class<?> pathRegistryClass = classLoader.loadClass("org.netbeans.modules.parsing.impl.indexing.PathRegistry");
            // getDefault is static, so the registry class is passed and the target is null.
            Object pathRegistry = invokeNoArgMethod(pathRegistryClass, null, "getDefault");
            //noinspection unchecked
            Collection<URL> projectSources = (Collection<URL>) invokeNoArgMethod(null, pathRegistry, "getSources");
            for (URL url : projectSources) {
                sourcePathInfoScopes.put(ClasspathInfo.create(emptyClassPath, emptyClassPath, ClassPathSupport.createClassPath(url)), ClassIndex.SearchScope.SOURCE);
            }
            //noinspection unchecked
            Collection<URL> libSources = (Collection<URL>) invokeNoArgMethod(null, pathRegistry, "getLibraries");
            for (URL url : libSources) {
                sourcePathInfoScopes.put(ClasspathInfo.create(emptyClassPath, emptyClassPath, ClassPathSupport.createClassPath(url)), ClassIndex.SearchScope.SOURCE);
            }
            Class<?> binaryElementOpenClass = classLoader.loadClass("org.netbeans.modules.java.BinaryElementOpen");
            // True when an implementation of that service is registered in the default lookup, in
            // which case every binary library root is included below.
            boolean hasBinaryOpen = Lookup.getDefault().lookup(binaryElementOpenClass) != null;
            //noinspection unchecked
            Collection<URL> libBinaries = (Collection<URL>) invokeNoArgMethod(null, pathRegistry, "getBinaryLibraries");
            for (URL url : libBinaries) {
                // Without that service, a binary root is kept only if source roots are known for
                // it.
                if (hasBinaryOpen || SourceForBinaryQuery.findSourceRoots(url).getRoots().length > 0) {
                    sourcePathInfoScopes.put(ClasspathInfo.create(ClassPathSupport.createClassPath(url), emptyClassPath, emptyClassPath), ClassIndex.SearchScope.DEPENDENCIES);
                }
            }
        } catch (Exception ignore) {
        }
        return sourcePathInfoScopes;
    }

    /**
     * The simple name is taken after the last '$', or after the last '.' when there is no '$'. For
     * example, "a.b.Outer$Inner" gives "Inner", "a.b.Foo" gives "Foo", and "Foo" gives "Foo"
     * because lastIndexOf returns -1. Each root's index is searched for types with that simple
     * name, and only an exact binary-name match is accepted.
     */
    @Nullable
    private static ClassHandle findClassHandle(@NotNull String className) {
        Hashtable<ClasspathInfo, ClassIndex.SearchScope> sourcePathInfoScopes = collectClasspathScopes();
        int dotPosition = className.lastIndexOf('.');
        int innerDotPosition = className.lastIndexOf('$');
        if (innerDotPosition == -1) {
            innerDotPosition = dotPosition;
        }
        String simpleName = className.substring(innerDotPosition + 1);
        for (Map.Entry<ClasspathInfo, ClassIndex.SearchScope> entry : sourcePathInfoScopes.entrySet()) {
            ClasspathInfo sourcePathInfo = entry.getKey();
            for (ElementHandle<TypeElement> handle : sourcePathInfo.getClassIndex().getDeclaredTypes(simpleName, ClassIndex.NameKind.SIMPLE_NAME, EnumSet.of(entry.getValue()))) {
                // Several types can share a simple name across packages or outer classes, so the
                // full binary name decides.
                if (className.equals(handle.getBinaryName())) {
                    FileObject file = SourceUtils.getFile(handle, sourcePathInfo);
                    if (file != null) {
                        JavaSource source = JavaSource.forFileObject(file);
                        if (source != null) {
                            return new ClassHandle(source, handle);
                        }
                    }
                    // Once the binary name matched, the rest of this root is skipped even when no
                    // file or JavaSource was found for it, and the search moves on to the next
                    // root.
                    break;
                }
            }
        }
        return null;
    }

    /**
     * Locates sourceName in the directory of className's package and opens it at the one-based
     * lineNumber, or at the first line when lineNumber is not positive. Returns true once the open
     * is run or queued. Later failures are only logged.
     */
    public static boolean openSourceFile(@NotNull String className, @NotNull String sourceName, final int lineNumber) {
        final String tag = "to_source";
        IdeLogger.logTagged(tag, "className = " + className + " sourceName = " + sourceName + " lineNumber = " + lineNumber);
        int dotPosition = className.lastIndexOf('.');
        String packageName = "";
        // The prefix keeps its trailing dot, so "a.b.Foo" with "Foo.kt" yields "a/b/Foo.kt". A
        // class in the default package yields just the file name.
        if (dotPosition > 0) {
            packageName = className.substring(0, dotPosition + 1);
        }
        String pathAndName = packageName.replace('.', '/') + sourceName;
        IdeLogger.logTagged(tag, "sourcePath = " + pathAndName);
        Hashtable<ClasspathInfo, ClassIndex.SearchScope> sourcePathInfoScopes = collectClasspathScopes();
        FileObject sourceFile = null;
        // Only source paths are searched. Binary roots carry emptyClassPath as their source path,
        // so in practice the file comes from a source root.
        for (ClasspathInfo sourcePathInfo : sourcePathInfoScopes.keySet()) {
            ClassPath sourcePath = sourcePathInfo.getClassPath(ClasspathInfo.PathKind.SOURCE);
            FileObject sourceFile1 = sourcePath.findResource(pathAndName);
            if (sourceFile1 != null) {
                sourceFile = sourceFile1;
                break;
            }
        }
        if (sourceFile == null) {
            IdeLogger.logTagged(tag, "sourceFile == null");
            return false;
        }
        final FileObject finalSourceFile = sourceFile;
        try {
            runOnEventThread(new Runnable() {
                public void run() {
                    try {
                        DataObject dob = DataObject.find(finalSourceFile);
                        EditorCookie ec = dob.getCookie(EditorCookie.class);
                        // Zero or negative line numbers map to index 0, the first line.
                        Line line = ec.getLineSet().getOriginal(lineNumber > 0 ? lineNumber - 1 : 0);
                        line.show(Line.ShowOpenType.OPEN, Line.ShowVisibilityType.FOCUS);
                        WindowManager.getDefault().getMainWindow().toFront();
                    } catch (Throwable e) {
                        IdeLogger.logTaggedException(tag, e);
                    }
                }
            });
            // Reached on both threads. From off the event thread, this only means the open was
            // queued.
            return true;
        } catch (Throwable e) {
            IdeLogger.logTaggedException(tag, e);
            return false;
        }
    }

    /**
     * Pairs the JavaSource for the file that declares the class with a handle to that class. The
     * handle is resolved later inside tasks run on that source.
     */
    static final class ClassHandle {
        final JavaSource source;
        final ElementHandle<TypeElement> handle;

        public ClassHandle(@NotNull JavaSource source, @NotNull ElementHandle<TypeElement> handle) {
            this.source = source;
            this.handle = handle;
        }
    }

    /**
     * Finds the source tree of one element and records its start and end character offsets. Both
     * offsets stay -1 when the element does not resolve, is a package, or has no tree in this
     * compilation unit.
     */
    static final class MemberPositionTask implements Task<CompilationController> {
        @NotNull
        final ElementHandle<? extends Element> handle;
        int startOffset;
        int endOffset;

        MemberPositionTask(@NotNull ElementHandle<? extends Element> handle) {
            // -1 marks that no position was found.
            this.startOffset = -1;
            this.endOffset = -1;
            this.handle = handle;
        }

        public void run(CompilationController controller) {
            try {
                // Mapping tree paths to elements in ElementTreeFinder needs attributed trees. An
                // IOException is ignored, and the lookup proceeds with whatever state the
                // controller reached.
                controller.toPhase(JavaSource.Phase.RESOLVED);
            } catch (IOException ignore) {
            }
            Element element = handle.resolve(controller);
            // A package has no declaration tree to measure inside a compilation unit.
            if (element == null || element.getKind() == ElementKind.PACKAGE) {
                return;
            }
            ElementTreeFinder finder = new ElementTreeFinder(element, controller);
            CompilationUnitTree cut = controller.getCompilationUnit();
            finder.scan(cut, null);
            if (finder.foundTree != null) {
                SourcePositions positions = controller.getTrees().getSourcePositions();
                // SourcePositions reports long offsets, which are narrowed to int to match the
                // document offsets used by the caller.
                startOffset = (int) positions.getStartPosition(cut, finder.foundTree);
                endOffset = (int) positions.getEndPosition(cut, finder.foundTree);
            }
        }
    }

    /**
     * Walks the whole compilation unit and, at each class, method and variable node, compares the
     * element declared there with target. Scanning does not stop at a match, so a later matching
     * node would replace foundTree.
     */
    private static class ElementTreeFinder extends TreePathScanner {
        private final Element target;
        private Tree foundTree;
        private final CompilationInfo info;

        public ElementTreeFinder(Element target, CompilationInfo info) {
            this.target = target;
            this.info = info;
        }

        @Override // class
        public Object visitClass(ClassTree tree, Object arg) {
            // TreePathScanner is used raw, so the visitor signatures take Object. The Void cast
            // succeeds because scan is called with a null argument.
            return scanClass(tree, (Void) arg);
        }

        @Override // method
        public Object visitMethod(MethodTree tree, Object arg) {
            return scanMethod(tree, (Void) arg);
        }

        @Override // variable
        public Object visitVariable(VariableTree tree, Object arg) {
            return scanVariable(tree, (Void) arg);
        }

        public Void scanClass(ClassTree tree, Void arg) {
            // Checked before descending, while getCurrentPath still points at this node rather
            // than one of its children.
            recordCurrentTarget();
            super.visitClass(tree, arg);
            return null;
        }

        public Void scanMethod(MethodTree tree, Void arg) {
            recordCurrentTarget();
            super.visitMethod(tree, arg);
            return null;
        }

        public Void scanVariable(VariableTree tree, Void arg) {
            recordCurrentTarget();
            super.visitVariable(tree, arg);
            return null;
        }

        public void recordCurrentTarget() {
            // Nodes that declare nothing yield null, which never equals the target.
            Element e = info.getTrees().getElement(getCurrentPath());
            if (target.equals(e)) {
                foundTree = getCurrentPath().getLeaf();
            }
        }
    }
}

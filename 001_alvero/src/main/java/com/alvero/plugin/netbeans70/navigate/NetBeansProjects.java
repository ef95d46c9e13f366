/*
 * Static helpers linking NetBeans projects to Java platforms: they read a project's display name
 * and evaluated properties, find the project owning a selected node's file, and look up an
 * installed Java platform by install folder or by ant name. Property reading calls a no-argument
 * evaluator getter on the concrete project class by reflection. The class has no fields, so calls
 * need no order.
 */
package com.alvero.plugin.netbeans70.navigate;

import com.alvero.files.StreamUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.netbeans.api.java.platform.JavaPlatform;
import org.netbeans.api.java.platform.JavaPlatformManager;
import org.netbeans.api.project.FileOwnerQuery;
import org.netbeans.api.project.Project;
import org.netbeans.api.project.ProjectInformation;
import org.netbeans.spi.project.support.ant.PropertyEvaluator;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.nodes.Node;

public final class NetBeansProjects {

    @SuppressWarnings({"ConstantConditions"})
    @NotNull
    public static String getProjectDisplayName(@NotNull final Project project) {
        // The display name comes from the ProjectInformation instance found in the project's
        // lookup.
        final ProjectInformation pi = project.getLookup().lookup(ProjectInformation.class);
        return pi.getDisplayName();
    }

    @NotNull
    public static Map<String, String> getProjectProperties(@NotNull Project project) {
        // "evaluator" is tried first; "getEvaluator" is tried only when that yields null.
        PropertyEvaluator evaluator = invokeEvaluatorGetter(project, "evaluator");
        if (evaluator == null) {
            evaluator = invokeEvaluatorGetter(project, "getEvaluator");
        }
        // With neither getter working, an empty map is returned instead of null, which keeps the
        // NotNull contract.
        return evaluator!=null ? evaluator.getProperties() : new HashMap<String, String>();
    }

    /** Calls a private no-arg getter of the project implementation reflectively; returns null on any failure. */
    @Nullable
    private static PropertyEvaluator invokeEvaluatorGetter(@NotNull Project project, @NotNull String getterName) {
        try {
            // getDeclaredMethod sees only methods declared on the runtime class itself, not
            // inherited ones.
            final Method m = project.getClass().getDeclaredMethod(getterName);
            m.setAccessible(true);
            return (PropertyEvaluator) m.invoke(project);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Finds the installed Java platform whose single install folder matches the given path.
     *
     * @param projectJdkInstallFolderPath JDK install folder path
     */
    @SuppressWarnings({"ConstantConditions"})
    @Nullable
    public static JavaPlatform findPlatformByInstallFolder(@Nullable String projectJdkInstallFolderPath) {
        // With no folder given, the IDE's default platform is used.
        if (projectJdkInstallFolderPath == null) {
            return JavaPlatform.getDefault();
        } else {
            JavaPlatformManager pm = JavaPlatformManager.getDefault();
            for (JavaPlatform platform : pm.getInstalledPlatforms()) {
                final Collection<FileObject> installFolders = platform.getInstallFolders();
                // Platforms with zero or several install folders are skipped, because only a
                // single folder gives one path to compare.
                final File installFolder = installFolders.size()==1 ? FileUtil.toFile(installFolders.iterator().next()) : null;
                // The first matching platform in the manager's order wins; with no match the
                // result is null.
                if (installFolder != null && StreamUtils.isSameFile(new File(projectJdkInstallFolderPath), installFolder)) {
                    return platform;
                }
            }
            return null;
        }
    }

    /**
     * Finds the installed Java platform with the given ant name.
     *
     * @param projectJdkAntName project ant name
     */
    @SuppressWarnings({"ConstantConditions"})
    @Nullable
    public static JavaPlatform findPlatformByAntName(@Nullable String projectJdkAntName) {
        // A null name and the literal "default" both give the default platform without a scan.
        if (projectJdkAntName == null || projectJdkAntName.equals("default")) {
            return JavaPlatform.getDefault();
        } else {
            JavaPlatformManager pm = JavaPlatformManager.getDefault();
            JavaPlatform[] platforms = pm.getInstalledPlatforms();
            for (int i = 0; i < platforms.length; i++) {
                Map<?,?> p = platforms[i].getProperties();
                // Calling equals on the non-null name means a platform without a
                // "platform.ant.name" property does not match, rather than throwing.
                if (projectJdkAntName.equals(p.get("platform.ant.name"))) {
                    return platforms[i];
                }
            }
            return null;
        }
    }

    /**
     * The node's DataObject gives its primary file, and FileOwnerQuery names the owning project,
     * which is null for an unowned file.
     */
    public static Project getOwningProject(Node selectedNode) {
        DataObject dataObject = selectedNode.getCookie(DataObject.class);
        FileObject file = dataObject.getPrimaryFile();
        return FileOwnerQuery.getOwner(file);
    }

    @Nullable
    public static String getInstallPath(@NotNull JavaPlatform platform) {
        final Collection<FileObject> installFolders = platform.getInstallFolders();
        if (installFolders.isEmpty()) {
            return null;
        }
        // The folder on disk, as an absolute path; a folder not on local disk has none.
        final File installFolder = FileUtil.toFile(installFolders.iterator().next());
        return installFolder != null ? installFolder.getAbsolutePath() : null;
    }
}

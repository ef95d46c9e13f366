/*
 * Defines the profiling executor that the IDE shows as a "Profile" action, with its output in the
 * Run tool window. Both icon getters read the static flag that Plugin sets in initComponent to
 * choose an SVG or a PNG resource. Until that component has run, the flag is false and the PNG is
 * used. EXECUTOR_ID serves as both action name and id, and both runners match executors against
 * it.
 */
package com.alvero.idea14_1Plugin;

import com.intellij.execution.ExecutionBundle;
import com.intellij.execution.Executor;
import com.intellij.openapi.util.IconLoader;
import com.intellij.openapi.wm.ToolWindowId;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MyExecutor extends Executor {
    @NotNull
    public static final String EXECUTOR_ID = "Profile ";

    @NotNull
    public String getStartActionText() {
        return "Profile";
    }

    public String getToolWindowId() {
        return ToolWindowId.RUN;
    }

    @NotNull
    public Icon getToolWindowIcon() {
        Icon icon;
        if (Plugin.SVG_ICONS_SUPPORTED) {
            icon = IconLoader.getIcon("/com/alvero/idea14_1Plugin/profile.svg");
            if (icon != null) {
                return icon;
            }
        } else {
            icon = IconLoader.getIcon("/com/alvero/idea14_1Plugin/profile.png");
            if (icon != null) {
                return icon;
            }
        }
        // Reached only when the chosen resource loads as null, which the @NotNull contract does
        // not allow to be returned.
        throw new IllegalStateException("Method must not return null");
    }

    @NotNull
    public Icon getIcon() {
        Icon icon;
        if (Plugin.SVG_ICONS_SUPPORTED) {
            icon = IconLoader.getIcon("/com/alvero/idea14_1Plugin/profile.svg");
            if (icon != null) {
                return icon;
            }
        } else {
            icon = IconLoader.getIcon("/com/alvero/idea14_1Plugin/profile.png");
            if (icon != null) {
                return icon;
            }
        }
        throw new IllegalStateException("Method must not return null");
    }

    @Nullable
    public Icon getDisabledIcon() {
        return null;
    }

    public String getDescription() {
        return ExecutionBundle.message("standard.runner.description");
    }

    @NotNull
    public String getActionName() {
        // Same string as getId, trailing space included, so runners comparing against EXECUTOR_ID
        // recognise this executor.
        return EXECUTOR_ID;
    }

    @NotNull
    public String getId() {
        return EXECUTOR_ID;
    }

    @NotNull
    public String getContextActionId() {
        return "ProfileClass ";
    }

    @NotNull
    public String getHelpId() {
        return "ideaInterface.run";
    }
}

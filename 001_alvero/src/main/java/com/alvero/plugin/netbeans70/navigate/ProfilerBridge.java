/*
 * Adapts the RequestHandler calls for opening a class, method or line to the matching static
 * methods of SourceNavigator. Each call passes its arguments through unchanged and returns
 * SourceNavigator's boolean result.
 */
package com.alvero.plugin.netbeans70.navigate;

import com.alvero.ideplugin.RequestHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ProfilerBridge implements RequestHandler {

    @Override
    public boolean openClass(@NotNull String className, @Nullable String fieldName) {
        // A null fieldName is passed on as it is; how it is treated is decided by SourceNavigator.
        return SourceNavigator.openClass(className, fieldName);
    }

    @Override
    public boolean openMethod(@NotNull String className, @NotNull String methodName, @NotNull String[] parameterTypes, @Nullable String sourceFileName, int lineNumber) {
        return SourceNavigator.openMethod(className, methodName, parameterTypes, sourceFileName, lineNumber);
    }

    @Override
    public boolean openLine(@NotNull String className, int lineNumber) {
        return SourceNavigator.openLine(className, lineNumber);
    }

    @Override
    @Nullable
    public String processCommand(@NotNull String command) {
        // No command is handled; callers always receive null.
        return null;
    }

}

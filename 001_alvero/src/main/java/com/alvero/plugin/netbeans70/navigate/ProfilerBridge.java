package com.alvero.plugin.netbeans70.navigate;

import com.alvero.ideplugin.RequestHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Each callback is answered by a SourceNavigator call, so the boolean reports that navigator
 * call's result rather than any filtering decision.
 */
public final class ProfilerBridge implements RequestHandler {

    @Override
    public boolean openClass(@NotNull String className, @Nullable String filter) {
        return SourceNavigator.openClass(className, filter);
    }

    @Override
    public boolean openMethod(@NotNull String customClass, @NotNull String npAnno, @NotNull String[] anList, @Nullable String tpAnno, int modifiers) {
        return SourceNavigator.openMethod(customClass, npAnno, anList, tpAnno, modifiers);
    }

    @Override
    public boolean openLine(@NotNull String sign, int flags) {
        return SourceNavigator.openLine(sign, flags);
    }

    @Override
    @Nullable
    public String processCommand(@NotNull String sessionId) {
        // No source root is supplied for any session; callers always receive null.
        return null;
    }

}

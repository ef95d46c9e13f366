package com.alvero.plugin.netbeans70.navigate;

import com.alvero.integration.ProfilerCallbacks;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Each callback is answered by a SourceNavigator call, so the boolean reports that navigator
 * call's result rather than any filtering decision.
 */
public final class ProfilerBridge implements ProfilerCallbacks {

    @Override
    public boolean matchesFilter(@NotNull String className, @Nullable String filter) {
        return SourceNavigator.openClass(className, filter);
    }

    @Override
    public boolean shouldInstrument(@NotNull String customClass, @NotNull String npAnno, @NotNull String[] anList, @Nullable String tpAnno, int modifiers) {
        return SourceNavigator.openMethod(customClass, npAnno, anList, tpAnno, modifiers);
    }

    @Override
    public boolean isExcluded(@NotNull String sign, int flags) {
        return SourceNavigator.openLine(sign, flags);
    }

    @Override
    @Nullable
    public String getSourceRoot(@NotNull String sessionId) {
        // No source root is supplied for any session; callers always receive null.
        return null;
    }

}

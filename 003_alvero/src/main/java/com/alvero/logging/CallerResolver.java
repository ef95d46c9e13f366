package com.alvero.logging;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// Resolves the name of the class that called into the given class
public interface CallerResolver {
    /**
     * Returns null when no caller outside calleeName can be found.
     */
    @Nullable
    String resolveCallerName(@NotNull String calleeName);
}

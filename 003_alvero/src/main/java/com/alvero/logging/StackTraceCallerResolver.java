/*
 * Finds the first class on the current stack that follows a run of frames belonging to the named
 * callee, comparing names case-insensitively.
 */
package com.alvero.logging;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StackTraceCallerResolver implements CallerResolver
{
    @Nullable
    @Override
    public String resolveCallerName(@NotNull String calleeName)
    {
        StackTraceElement[] stackElements = new Exception().getStackTrace();
        boolean seenCallee = false;
        for (StackTraceElement stackElement : stackElements)
        {
            String callerName = stackElement.getClassName();
            boolean isCallee = calleeName.equalsIgnoreCase(callerName);
            // Frames before the first callee frame, this method's own included, are ignored. For
            // [resolver, Logger, Logger, App] it returns App. It returns null if the callee never
            // appears or only the callee's frames follow.
            seenCallee |= isCallee;
            if (seenCallee && !isCallee)
            {
                return callerName;
            }
        }
        return null;
    }
}

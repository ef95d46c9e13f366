/*
 * Supplies the exception thrown when a required argument is missing.
 */
package com.alvero.util.args;

import org.jetbrains.annotations.NotNull;

public interface ArgumentErrorHandler
{
    @NotNull
    RuntimeException missingArgument(@NotNull String argName);
}

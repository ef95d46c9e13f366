/*
 * Log severities, each tied to a java.util.logging Level. The declared order is ERROR, MESSAGE,
 * WARNING, so ordinals do not rank severity.
 */
package com.alvero.logging;

import java.util.logging.Level;

import org.jetbrains.annotations.NotNull;

public enum LogLevel
{
    ERROR(Level.SEVERE),
    MESSAGE(Level.INFO),
    WARNING(Level.WARNING),
    ;

    @NotNull
    private final Level javaLevel;

    private LogLevel(@NotNull Level javaLevel)
    {
        this.javaLevel = javaLevel;
    }

    @NotNull
    public Level getJavaLevel()
    {
        return javaLevel;
    }
}

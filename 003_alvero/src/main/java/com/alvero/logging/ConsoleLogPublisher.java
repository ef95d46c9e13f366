/*
 * Prints each record, header included, to standard error as text built by
 * ExceptionFormatter.formatRecord.
 */
package com.alvero.logging;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ConsoleLogPublisher extends AbstractLogPublisher
{
    @Override
    protected void log(@NotNull Date date, @NotNull LogLevel logLevel, @NotNull String message, @Nullable Throwable error)
    {
        System.err.println(ExceptionFormatter.formatRecord(date, logLevel, message, error));
    }
}

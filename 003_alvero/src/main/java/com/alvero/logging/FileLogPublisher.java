/*
 * Appends each record, header included, to one file as text from ExceptionFormatter.formatRecord.
 */
package com.alvero.logging;

import com.alvero.files.StreamUtils;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FileLogPublisher extends AbstractLogPublisher
{
    @NotNull
    private final File logFile;

    public FileLogPublisher(@NotNull File logFile)
    {
        this.logFile = logFile;
    }

    @Override
    protected void log(@NotNull Date date, @NotNull LogLevel logLevel, @NotNull String message, @Nullable Throwable error)
    {
        try
        {
            StreamUtils.appendLine(logFile, ExceptionFormatter.formatRecord(date, logLevel, message, error));
        }
        catch (IOException ignored)
        {
        }
    }
}

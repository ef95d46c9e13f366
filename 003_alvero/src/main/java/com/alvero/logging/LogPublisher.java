/*
 * Receives one log record; Logger hands each record to every registered publisher through this
 * call.
 */
package com.alvero.logging;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface LogPublisher
{
    void publish(@NotNull Date date,
                 @NotNull LogLevel logLevel,
                 @NotNull String message,
                 @Nullable Throwable error);
}

/*
 * Static error, warning and info calls fetch the lazily created singleton, prefix the message with
 * the calling class's name, and hand one record to every registered publisher. The caller name
 * comes from a replaceable CallerResolver, which is given Logger's own class name as the callee to
 * look past. Publishers and the resolver belong to the instance, so reset discards them along with
 * it.
 */
package com.alvero.logging;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Logger
{
    @Nullable
    private static Logger instance = null;

    @NotNull
    private final List<LogPublisher> publishers = new CopyOnWriteArrayList<LogPublisher>();
    @NotNull
    private CallerResolver callerResolver = new StackTraceCallerResolver();

    @NotNull
    public static synchronized Logger getInstance()
    {
        if (instance == null)
        {
            instance = new Logger();
        }
        return instance;
    }

    public static void reset()
    {
        // The next getInstance builds a fresh Logger with no publishers and the default resolver.
        instance = null;
    }

    public void addPublisher(@NotNull LogPublisher publisher)
    {
        publishers.add(publisher);
    }

    public void removePublisher(@NotNull LogPublisher publisher)
    {
        publishers.remove(publisher);
    }

    private void log(@NotNull LogLevel logLevel, @NotNull String message, @Nullable Throwable error)
    {
        // One Date is taken per record, so every publisher stamps it identically.
        Date date = new Date();
        for (LogPublisher publisher : publishers)
        {
            publisher.publish(date, logLevel, message, error);
        }
    }

    @NotNull
    public CallerResolver getCallerResolver()
    {
        return callerResolver;
    }

    public void setCallerResolver(@NotNull CallerResolver callerResolver)
    {
        this.callerResolver = callerResolver;
    }

    public static void error(@NotNull String message)
    {
        error(message, null);
    }

    public static void error(@NotNull Throwable error)
    {
        // An empty message still gets the caller prefix, giving "Caller: " before the trace.
        error("", error);
    }

    public static void error(@NotNull String message, @Nullable Throwable error)
    {
        Logger logger = getInstance();
        logger.log(LogLevel.ERROR, logger.callerName() + ": " + message, error);
    }

    public static void warning(@NotNull String message)
    {
        warning(message, null);
    }

    public static void warning(@NotNull String message, @Nullable Throwable error)
    {
        Logger logger = getInstance();
        logger.log(LogLevel.WARNING, logger.callerName() + ": " + message, error);
    }

    public static void info(@NotNull String message)
    {
        info(message, null);
    }

    public static void info(@NotNull Throwable error)
    {
        info("", error);
    }

    public static void info(@NotNull String message, @Nullable Throwable error)
    {
        Logger logger = getInstance();
        logger.log(LogLevel.MESSAGE, logger.callerName() + ": " + message, error);
    }

    @NotNull
    public String callerName()
    {
        // Passing Logger's class name lets StackTraceCallerResolver skip the frames inside Logger
        // and return the first class past them.
        String name = callerResolver.resolveCallerName(this.getClass().getName());
        if (name != null)
        {
            return name;
        }
        return "<unknown caller>";
    }
}

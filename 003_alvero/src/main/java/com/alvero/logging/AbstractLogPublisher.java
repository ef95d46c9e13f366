/*
 * Puts a one-time header ahead of whatever a subclass writes. publish first calls writeHeaderOnce.
 * On the first call, that method builds a block of system info, sorted system properties and
 * sorted environment variables, and passes it to the subclass's log as a MESSAGE record with the
 * same date. Every call then forwards the real record to log. The write-header flag is read only
 * until the header has gone out, so changing it later has no effect.
 */
package com.alvero.logging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractLogPublisher implements LogPublisher
{
    private boolean myWriteHeader = true;
    /**
     * Set once the header has been emitted and never cleared, so each instance writes the header
     * at most once.
     */
    private boolean myHeaderWritten = false;

    public boolean getWriteHeader()
    {
        return myWriteHeader;
    }

    public void setWriteHeader(boolean writeHeader)
    {
        this.myWriteHeader = writeHeader;
    }

    protected abstract void log(@NotNull Date date,
                                @NotNull LogLevel logLevel,
                                @NotNull String message,
                                @Nullable Throwable error);

    @Override
    public void publish(@NotNull Date date,
                        @NotNull LogLevel logLevel,
                        @NotNull String message,
                        @Nullable Throwable error)
    {
        writeHeaderOnce(date);
        log(date, logLevel, message, error);
    }

    private synchronized void writeHeaderOnce(@NotNull Date date)
    {
        if (!myWriteHeader || myHeaderWritten) return;

        // Set before logging, so a log call that throws or publishes again does not cause a second
        // header.
        myHeaderWritten = true;
        String headerText = "\n---------------------------------------------------------------------\n" +
                ExceptionFormatter.systemInfo()
                + "\n"
                + "System properties:\n"
                + getPropertiesSorted("\n")
                + "Environment:\n"
                + getEnvironmentSorted("\n")
                + "---------------------------------------------------------------------\n"
                + "\n";
        log(date, LogLevel.MESSAGE, headerText, null);
    }

    @NotNull
    private static String getEnvironmentSorted(@NotNull String lineSeparator)
    {
        ArrayList<String> lines = new ArrayList<String>();
        for (Map.Entry<String, String> entry : System.getenv().entrySet())
        {
            String key = entry.getKey();
            // Environment keys beginning with '=' are left out of the header.
            if (key.startsWith("="))
                continue;
            lines.add("  " + key + "=" + entry.getValue());
        }
        // Whole "  key=value" lines are sorted, so the order is mostly by key, but '.' sorts
        // before '=': "  a.b=..." lands ahead of "  a=...".
        Collections.sort(lines);
        StringBuilder sb = new StringBuilder();
        for (String line : lines)
        {
            sb.append(line);
            sb.append(lineSeparator);
        }
        return sb.toString();
    }

    @NotNull
    private static String getPropertiesSorted(@NotNull String lineSeparator)
    {
        ArrayList<String> lines = new ArrayList<String>();
        for (Map.Entry<Object, Object> entry : System.getProperties().entrySet())
        {
            String key = (String) entry.getKey();
            lines.add("  " + key + "=" + entry.getValue());
        }
        Collections.sort(lines);
        StringBuilder sb = new StringBuilder();
        for (String line : lines)
        {
            sb.append(line);
            sb.append(lineSeparator);
        }
        return sb.toString();
    }
}

/*
 * Turns log records and throwables into text. formatRecord joins a date stamp, a level label and
 * the message with spaces, then adds the throwable's trace after ": ". Each cause in a trace is
 * listed under "Caused by:". The outermost frames a cause shares with the trace printed just above
 * it are collapsed into "... N more". systemInfo supplies the header block that
 * AbstractLogPublisher writes.
 */
package com.alvero.logging;

import com.alvero.util.Strings;
import com.alvero.files.SystemProps;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ExceptionFormatter
{
    public static String formatRecord(@Nullable Date date, @NotNull LogLevel logLevel, @NotNull String message, @Nullable Throwable throwable)
    {
        StringBuilder sb = new StringBuilder();
        Strings.appendWithSeparator(sb, formatDate(date), " ");
        Strings.appendWithSeparator(sb, formatLevel(logLevel), " ");
        Strings.appendWithSeparator(sb, message, " ");
        // With no throwable, the record ends right after the message.
        if (throwable != null)
        {
            Strings.appendWithSeparator(sb, stackTraceString(throwable), ": ");
        }
        return sb.toString();
    }

    @NotNull
    public static String formatDate(@Nullable Date date)
    {
        if (date == null) return "";
        // A new formatter is made per call because SimpleDateFormat is not thread-safe. Locale.US
        // fixes the output regardless of the default locale: 24-hour clock, no milliseconds, no
        // zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }

    @NotNull
    public static String formatLevel(@NotNull LogLevel logLevel)
    {
        // MESSAGE maps to an empty label, so ordinary records carry no level tag. The default
        // branch fires only for a constant that has no case here.
        switch (logLevel)
        {
            case ERROR:
                return "ERROR:";
            case WARNING:
                return "WARNING:";
            case MESSAGE:
                return "";
            default:
                throw new RuntimeException("Unknown level=" + logLevel);
        }
    }

    @NotNull
    public static String messageWithCause(@NotNull String message, @Nullable Throwable cause)
    {
        if (cause == null) return message;
        StringBuilder sb = new StringBuilder(message);
        Strings.appendWithSeparator(sb, stackTraceString(cause), ": ");
        return sb.toString();
    }

    @NotNull
    public static String systemInfo()
    {
        // A fixed product line, then JVM and OS details from SystemProps and the current time.
        // Every item ends in a newline except the time.
        return "Product: Example Suite 2020.7-b376 - built on 202008311416\n"
                + "JDK: " + SystemProps.JAVA_VERSION
                + "\n"
                + "VM: " + SystemProps.JAVA_VM_NAME
                + "\n"
                + "Vendor: " + SystemProps.JAVA_VENDOR
                + "\n"
                + "OS: " + SystemProps.OS_NAME
                + "\n"
                + "OS version: " + SystemProps.OS_VERSION
                + "\n"
                + "OS arch: " + SystemProps.OS_ARCH + "\n"
                + "Date and time: " + formatDate(new Date())
                ;
    }

    @NotNull
    public static String stackTraceString(@NotNull Throwable exception)
    {
        StringBuilder result = new StringBuilder();
        appendThrowable(result, exception);
        return result.toString();
    }

    public static void appendStackFrames(final @NotNull StringBuilder buffer,
                                         final @NotNull StackTraceElement[] stack,
                                         int uniqueStackSize)
    {
        // Starts at index uniqueStackSize, so that many innermost frames are skipped.
        // appendThrowable passes 0, which prints all frames.
        for (int i = uniqueStackSize; i < stack.length; i++)
        {
            buffer.append("\tat ");
            buffer.append(stack[i].toString());
            buffer.append('\n');
        }
    }

    public static void appendThrowable(final @NotNull StringBuilder buffer, final @NotNull Throwable exception)
    {
        buffer.append(exception.toString());
        buffer.append('\n');
        StackTraceElement[] stack = exception.getStackTrace();
        appendStackFrames(buffer, stack, 0);

        Throwable cause = exception.getCause();
        if (cause != null)
        {
            appendCause(buffer, cause, stack);
        }
    }

    /**
     * Prints one cause and recurses down the chain, each time comparing against the stack of the
     * throwable that wrapped it.
     */
    private static void appendCause(final @NotNull StringBuilder buffer, final @NotNull Throwable exception, final @NotNull StackTraceElement[] parentStack)
    {
        StackTraceElement[] stack = exception.getStackTrace();
        // Example: a 7-frame cause stack whose last 4 frames equal the last 4 of a 5-frame parent
        // stack leaves m=2 and n=0. Frames 0 to 2 are printed, and framesInCommon = 7 - 1 - 2 = 4
        // gives "... 4 more".
        int m = stack.length - 1;
        int n = parentStack.length - 1;
        // skip the frames shared with the enclosing trace
        while (m >= 0 && n >= 0 && stack[m].equals(parentStack[n]))
        {
            m--;
            n--;
        }

        buffer.append("Caused by: ");
        buffer.append(exception.toString());
        buffer.append('\n');

        for (int i = 0; i <= m; i++)
        {
            buffer.append("\tat ");
            buffer.append(stack[i].toString());
            buffer.append('\n');
        }

        int framesInCommon = stack.length - 1 - m;
        if (framesInCommon != 0)
        {
            buffer.append("\t... ");
            buffer.append(framesInCommon);
            buffer.append(" more");
            buffer.append('\n');
        }

        Throwable cause = exception.getCause();
        if (cause != null)
        {
            // This cause's full stack is passed, not the trimmed part, so the next cause is
            // compared against every frame this one held.
            appendCause(buffer, cause, stack);
        }
    }
}

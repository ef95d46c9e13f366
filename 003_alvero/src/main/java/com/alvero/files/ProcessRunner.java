/*
 * Runs an external command and gathers its exit code and output. Setters configure a
 * ProcessBuilder plus the decoding charset and whether output is kept; startAsync starts the
 * process and hands collect to a daemon thread through a FutureTask. collect drains stdout and
 * stderr on two more daemon threads, waits for exit, then waits for the readers before building a
 * ProcessResult. execute blocks on that future with capture forced on, and executeSafely turns any
 * failure into a result instead of an exception.
 */
package com.alvero.files;

import com.alvero.util.ArrayUtils;
import com.alvero.util.CleanupException;
import com.alvero.util.ObjectRef;
import com.alvero.util.Strings;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Console;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import com.alvero.Config;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ProcessRunner {
    /**
     * Taken from a Config flag; when set, exit is detected by polling exitValue every 500 ms and
     * each reader gets at most one second to finish before being interrupted.
     */
    private static final boolean useSleepPolling = Config.IS_IBM_OR_J9;
    @NotNull
    private final ProcessBuilder builder;
    /**
     * Charset name for decoding output; null makes the readers use UTF-8.
     */
    @Nullable
    private String encoding;
    /**
     * Read by the background task when it runs, so it has to be set before startAsync; without it
     * the future's value is null.
     */
    private boolean captureOutput;

    public ProcessRunner(@NotNull String... command) {
        this.builder = new ProcessBuilder(command);
    }

    @NotNull
    public static ProcessResult killProcess(int processId) {
        ProcessRunner processKiller;
        // On Windows the kill goes through cmd with TaskKill /f, decoding its messages in the
        // console encoding; elsewhere kill -9 is sent. Going through executeSafely means a failed
        // kill comes back as a result, not an exception.
        if (Config.IS_WINDOWS) {
            processKiller = new ProcessRunner(new String[]{"cmd", "/c", "TaskKill /f /pid " + processId});
            processKiller.setEncoding(getConsoleEncoding());
        } else {
            processKiller = new ProcessRunner(new String[]{"kill", "-9", Integer.toString(processId)});
        }

        return processKiller.executeSafely();
    }

    public ProcessRunner setCaptureOutput(boolean captureOutput) {
        this.captureOutput = captureOutput;
        return this;
    }

    public ProcessRunner setEncoding(@Nullable String encoding) {
        this.encoding = encoding;
        return this;
    }

    public ProcessRunner withUtf8() {
        return this.setEncoding(Strings.UTF8.name());
    }

    public ProcessRunner inDirectory(@NotNull File workDir) {
        this.builder.directory(workDir);
        return this;
    }

    public ProcessRunner withEnvironment(@NotNull String name, @NotNull String value) {
        this.builder.environment().put(name, value);
        return this;
    }

    @NotNull
    public ProcessResult execute() {
        // Forced on because collect returns null without capture, which would leave nothing to
        // return.
        this.setCaptureOutput(true);

        try {
            return this.executeAsync().get();
        } catch (ExecutionException e) {
            // A failure inside the task is rethrown with the command listed one argument per line;
            // a failure to start the process is thrown earlier, by executeAsync itself.
            throw new CleanupException("Cannot execute command:\n" + Strings.joinWithPrefix("  ", this.builder.command(), "\n", true) + "\nCause: " + e.toString(), e);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    @NotNull
    public ProcessResult executeSafely() {
        try {
            return this.execute();
        } catch (Exception e) {
            // Failures come back as empty output, the exception text in error and exit code -1, so
            // callers check error to tell them from a process that itself exits with -1.
            return new ProcessResult(ArrayUtils.EMPTY_STRING_ARRAY, ArrayUtils.EMPTY_STRING_ARRAY, e.toString(), -1);
        }
    }

    @NotNull
    public Future<ProcessResult> executeAsync() {
        // Does not turn capture on, so unless setCaptureOutput(true) was called the future's value
        // is null.
        return this.startAsync(null);
    }

    @NotNull
    public Future<ProcessResult> startAsync(@Nullable ObjectRef<Process> processRef) {
        final Process process;
        try {
            process = this.builder.start();
        } catch (IOException e) {
            throw new CleanupException("Cannot execute command:\n" + Strings.joinWithPrefix("  ", this.builder.command(), "\n", true) + "\nCause: " + e.toString(), e);
        }

        if (processRef != null) {
            // The Process is published before the reader task starts, so the caller can destroy it
            // while the future is still pending.
            processRef.setValue(process);
        }

        FutureTask<ProcessResult> futureResult = new FutureTask<>(new Callable<ProcessResult>() {
            public ProcessResult compute() {
                return ProcessRunner.collect(process, ProcessRunner.this.captureOutput, ProcessRunner.this.encoding);
            }

            @Override
            public ProcessResult call() {
                return this.compute();
            }
        });
        Thread readerThread = new Thread(futureResult);
        // Daemon, so a command that never ends does not keep the JVM alive.
        readerThread.setDaemon(true);
        readerThread.start();
        return futureResult;
    }

    @Nullable
    private static ProcessResult collect(@NotNull Process p, boolean captureOutput, @Nullable String encoding) {
        // Synchronized, as with polling on a reader may still add lines while they are copied.
        List<String> outputLines = captureOutput ? Collections.synchronizedList(new ArrayList<String>()) : null;
        List<String> errorLines = captureOutput ? Collections.synchronizedList(new ArrayList<String>()) : null;
        // Both streams are drained on their own threads even without capture, since a child
        // process can block once an unread pipe fills up; with null lists the readers discard the
        // bytes.
        OutputReader outputReader = new OutputReader(p.getInputStream(), outputLines, "YJP-ReaderThread-stdout", encoding);
        OutputReader errorReader = new OutputReader(p.getErrorStream(), errorLines, "YJP-ReaderThread-stderr", encoding);
        outputReader.start();
        errorReader.start();
        // Without capture collect returns at once, leaving the readers to drain the streams in the
        // background.
        if (captureOutput) {
            int code = 0;
            if (useSleepPolling) {
                // poll exitValue() instead of blocking in waitFor()
                while(true) {
                    try {
                        // exitValue throws while the process is still running, so the loop retries
                        // every 500 ms until it has exited.
                        code = p.exitValue();
                        break;
                    } catch (Exception e) {
                        try {
                            Thread.sleep(500L);
                        } catch (InterruptedException ignored) {
                        }
                    }
                }
            } else {
                try {
                    code = p.waitFor();
                } catch (InterruptedException ignored) {
                }
            }

            // Waiting for the readers after exit ensures the lists hold all output before they are
            // copied to arrays.
            outputReader.await();
            errorReader.await();
            return new ProcessResult(ArrayUtils.toStringArray(outputLines), ArrayUtils.toStringArray(errorLines), null, code);
        } else {
            return null;
        }
    }

    /**
     * Result holder; error is filled by executeSafely, while collect leaves it null.
     */
    public static final class ProcessResult {
        @NotNull
        public final String[] stdout;
        @NotNull
        public final String[] stderr;
        @Nullable
        public final String error;
        public final int exitCode;

        public ProcessResult(@NotNull String[] stdout, @NotNull String[] stderr, @Nullable String error, int exitCode) {
            this.stdout = stdout;
            this.stderr = stderr;
            this.error = error;
            this.exitCode = exitCode;
        }

        @NotNull
        public String describe() {
            // Builds a multi-line report: exit code, then error if set, then each non-empty stream
            // with every line prefixed by "   |".
            StringBuilder sb = new StringBuilder();
            sb.append("  exit code: ").append(this.exitCode).append('\n');
            if (this.error != null) {
                sb.append("  error: ").append(this.error).append('\n');
            }

            if (this.stdout.length != 0) {
                sb.append("  stdout:\n").append(Strings.joinWithPrefix("   |", this.stdout, "\n", true));
            }

            if (this.stderr.length != 0) {
                sb.append("  stderr:\n").append(Strings.joinWithPrefix("   |", this.stderr, "\n", true));
            }

            return sb.toString();
        }

        @NotNull
        public String combinedOutput() {
            // All of stdout comes before all of stderr, so the two are not interleaved in the
            // order they were written.
            return Strings.joinLines(this.stdout) + Strings.joinLines(this.stderr);
        }
    }

    /**
     * Reads a whole stream into memory and decodes it once at the end, so multi-byte characters
     * are never split; lines reach the shared list only after the stream ends.
     */
    private static final class OutputReader extends Thread {
        @Nullable
        private final InputStream stream;
        @Nullable
        private final List<String> lines;
        @NotNull
        private final String charset;

        public OutputReader(@Nullable InputStream stream, @Nullable List<String> lines, @NotNull String threadName, @Nullable String charset) {
            super(threadName);
            this.stream = stream;
            this.lines = lines;
            this.charset = Strings.defaultIfNull(charset, Strings.UTF8.name());
            this.setDaemon(true);
        }

        @Override
        public void run() {
            if (this.stream == null) {
                return;
            }
            try {
                ByteArrayOutputStream bb = this.lines != null ? new ByteArrayOutputStream() : null;

                try (BufferedInputStream in = new BufferedInputStream(this.stream)) {
                    int b;
                    while((b = in.read()) != -1) {
                        if (bb != null) {
                            bb.write(b);
                        }
                    }
                } catch (IOException ignored) {
                    // A read that fails partway keeps what was read before it.
                }

                // The outer catch covers decoding: an unknown charset name leaves the list empty.
                if (bb != null) {
                    String out = bb.toString(this.charset);
                    // The empty check avoids adding a single empty line; split also drops trailing
                    // empty strings, so a\nb\n yields the two lines a and b.
                    if (!out.isEmpty()) {
                        if (Config.IS_WINDOWS) {
                            out = Strings.normalizeNewlines(out);
                        }

                        Collections.addAll(this.lines, out.split("\n"));
                    }
                }

            } catch (IOException ignored) {
            }
        }

        void await() {
            try {
                // Capped wait in polling mode, after which the reader is interrupted; otherwise
                // the wait lasts until the stream ends.
                if (ProcessRunner.useSleepPolling) {
                    this.join(1000L);
                    this.interrupt();
                } else {
                    this.join();
                }
            } catch (Exception ignored) {
            }

        }
    }

    // reads the console encoding through the non-public Console.encoding() method
    @Nullable
    public static String getConsoleEncoding() {
        // Any failure, such as the method being absent or not accessible, returns null, which
        // makes the readers decode as UTF-8 when passed to setEncoding.
        try {
            Method declaredMethod = Console.class.getDeclaredMethod("encoding");
            declaredMethod.setAccessible(true);
            return (String)declaredMethod.invoke(null);
        } catch (Throwable e) {
            return null;
        }
    }
}

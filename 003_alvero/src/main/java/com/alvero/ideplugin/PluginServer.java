/*
 * Runs a loopback TCP server on an OS-chosen port, through which requests arrive to open classes,
 * methods and lines in the IDE or to run commands. start stores the RequestHandler and the port in
 * static fields, launches a daemon thread that serves one request per accepted connection, and
 * records the port in a temp marker file; AgentArgument reads the port via getPort.
 * dispatchRequest reads the packet type and routes it to a handler method, each of which writes a
 * typed reply or an error packet.
 */
package com.alvero.ideplugin;

import com.alvero.files.TempFiles;
import com.alvero.util.Assertions;
import com.alvero.files.FileUtils;
import com.alvero.protocol.PacketStreams;
import com.alvero.protocol.ProtocolConstants;
import com.alvero.version.ProductVersion;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.jetbrains.annotations.NotNull;

/**
 * Server to handle communication between the IDE plugin and the profiler UI
 */
public final class PluginServer {
    public static final String PLUGIN_TITLE = "Acme Java Profiler 2020.7-b376 Plugin";

    /**
     * Starts local TCP server which handles plugin requests with the given handler
     */
    public static void start(@NotNull final RequestHandler handler) {
        // The handler is stored before the listener starts, so dispatched requests always find it
        // set.
        PluginServer.handler = handler;

        final ServerSocket ss;
        try {
            // bind to localhost
            InetAddress loopback = InetAddress.getByName(null);
            // Port 0 lets the OS pick a free port, and 50 is the backlog of pending connections.
            ss = new ServerSocket(0, 50, loopback);
        } catch (IOException e) {
            // A bind failure aborts start with an unchecked exception, leaving ourPort at -1 and
            // starting no listener.
            throw new RuntimeException(e);
        }

        ourPort = ss.getLocalPort();
        if (ourPort <= 0) {
            Assertions.fail();
        }

        IdeLogger.writeLog("using port " + ourPort);
        final Thread listener = new Thread(new Runnable() {
            public void run() {
                // Connections are served one at a time, so a slow client delays the rest for up to
                // the 30 second read timeout. Any IOException, including a timeout, drops only
                // that connection, and the loop carries on. try-with-resources closes the socket
                // after a single request.
                while (true) {
                    try {
                        try (Socket s = ss.accept()) {
                            s.setSoTimeout(30000);
                            try (
                                    final DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
                                    final DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()))) {
                                dispatchRequest(in, out);
                            }
                        }
                    } catch (IOException ignored) {}
                }
            }
        }, "YJP-Plugin-RequestListener");

        // As a daemon thread, this endless loop does not keep the JVM alive.
        listener.setDaemon(true);
        listener.setPriority(Thread.MIN_PRIORITY);  // low priority
        listener.start();

        // The marker file is created only after the socket is bound and the listener started, so
        // the port it records can already take connections. The file receives the handler class
        // name and the current version string; a failure to write them is ignored.
        final File markerFile = TempFiles.createTempFile(".yjp_ide", ourPort);
        if (markerFile == null) {
            IdeLogger.writeLog("error: cannot create marker file in " + TempFiles.getTempDir());
        } else {
            try {
                FileUtils.appendPlatformText(markerFile, handler.getClass().getName() + " " + ProductVersion.getCurrentVersionString() + "\n");
            } catch (Exception ignored) {}
        }
    }

    /**
     * The packet type decides how much more is read from the stream, and unknown types get an
     * error reply that names the mismatch. The final flush sends the buffered reply before the
     * socket closes.
     */
    private static void dispatchRequest(final DataInputStream in, final DataOutputStream out) throws IOException {
        final int type = PacketStreams.readPacketType(in, ProtocolConstants.MSG_PLUGIN_INCOMPATIBLE);
        switch (type) {
            case ProtocolConstants.PLUGIN_HANDSHAKE:
                handlePing(out);
                break;
            case ProtocolConstants.PLUGIN_OPEN_CLASS:
                handleClassLookup(in, out, false);
                break;
            case ProtocolConstants.PLUGIN_OPEN_CLASS_WITH_SOURCE:
                handleClassLookup(in, out, true);
                break;
            case ProtocolConstants.PLUGIN_OPEN_LINE:
                handleLineRequest(in, out);
                break;
            case ProtocolConstants.PLUGIN_COMMAND:
                handleCommand(in, out);
                break;
            default:
                writeError(out, "Unknown packet type: " + type + ". Reason: plugin and profiler UI version mismatch");
        }
        PacketStreams.flushStream(out);
    }

    private static void handlePing(final DataOutputStream out) throws IOException {
        PacketStreams.writeMagicAndType(out, ProtocolConstants.PLUGIN_HANDSHAKE_REPLY);
    }

    /**
     * Reads the class name, member and method name, then the optional source location, then the
     * parameter count, and validates only afterwards. Parameter type strings are read only when a
     * method name is present. When the direct open fails, enclosing classes are tried in turn:
     * com.x.Outer$Inner$1 falls back to com.x.Outer$Inner, then to com.x.Outer. The reply is 1 if
     * any attempt opened something and 0 otherwise.
     */
    private static void handleClassLookup(final DataInputStream in,
                                          final DataOutputStream out,
                                          final boolean readSourceLocation) throws IOException {
        final String classqname = PacketStreams.readNullableString(in);
        final String member = PacketStreams.readNullableString(in);
        final String methodName = PacketStreams.readNullableString(in);
        final String sourceFileName;
        final int lineNumber;
        // Type 31002 carries the source file name and line after the method name; 31000 does not,
        // so the read order must match the sender.
        if (readSourceLocation) {
            sourceFileName = PacketStreams.readNullableString(in);
            lineNumber = PacketStreams.readInt(in);
        } else {
            sourceFileName = null;
            lineNumber = 0;
        }
        final int parameterCount = PacketStreams.readInt(in);
        if (classqname == null) {
            writeError(out, "classname is null");
            return;
        }
        if (parameterCount < 0) {
            writeError(out, "parameterCount: " + parameterCount);
            return;
        }

        boolean classExists;
        if (methodName == null) {
            classExists = handler.openClass(classqname, member);
        } else {
            String[] paramTypes = new String[parameterCount];
            for (int i = 0; i < parameterCount; i++) {
                paramTypes[i] = PacketStreams.readString(in);
            }
            classExists = handler.openMethod(classqname, methodName, paramTypes, sourceFileName, lineNumber);
        }

        // not found: try the enclosing classes
        if (!classExists) {
            String cur = classqname;
            while (!classExists) {
                int dollarIndex = cur.lastIndexOf('$');
                if (dollarIndex == -1) {
                    break;    // have reached the top level
                }
                cur = cur.substring(0, dollarIndex); // up the hierarchy
                // A name that still ends in $ after cutting, such as a.B$ cut from a.B$$1, is
                // skipped and cut again to a.B.
                if (cur.endsWith("$")) {
                    continue;
                }

                classExists = handler.openClass(cur, null);
            }
        }

        PacketStreams.writeMagicAndType(out, ProtocolConstants.PLUGIN_OPEN_CLASS_REPLY);
        PacketStreams.writeInt(out, classExists ? 1 : 0);
    }

    /**
     * A lineNumber of 0 passes validation; only negative values and a null class name are
     * rejected.
     */
    private static void handleLineRequest(final DataInputStream in, final DataOutputStream out) throws IOException {
        final String classqname = PacketStreams.readNullableString(in);
        final int lineNumber = PacketStreams.readInt(in);
        if (classqname == null) {
            writeError(out, "classname is null");
            return;
        }
        if (lineNumber < 0) {
            writeError(out, "lineNumber: " + lineNumber);
            return;
        }

        boolean opened = handler.openLine(classqname, lineNumber);
        PacketStreams.writeMagicAndType(out, ProtocolConstants.PLUGIN_OPEN_LINE_REPLY);
        PacketStreams.writeInt(out, opened ? 1 : 0);
    }

    private static void handleCommand(final DataInputStream in, final DataOutputStream out) throws IOException {
        String command = PacketStreams.readString(in);
        // The handler may return null, which is sent as a nullable string.
        final String reply = handler.processCommand(command);
        PacketStreams.writeMagicAndType(out, ProtocolConstants.PLUGIN_COMMAND_REPLY);
        PacketStreams.writeNullableString(out, reply);
    }

    /**
     * A failure reply is the RESULT_FAILURE type followed by the message text, flushed
     * immediately.
     */
    private static void writeError(@NotNull final DataOutputStream out, @NotNull final String errorMessage) throws IOException {
        PacketStreams.writeMagicAndType(out, ProtocolConstants.RESULT_FAILURE);
        PacketStreams.writeString(out, errorMessage);
        PacketStreams.flushStream(out);
    }

    /**
     * Returns -1 until start has bound the socket.
     */
    public static int getPort() {
        return ourPort;
    }


    private static RequestHandler handler;
    /**
     * start writes this once; the listener thread and AgentArgument.build read it.
     */
    private static int ourPort = -1;
}

/*
 * A local TCP server through which a profiler UI asks the IDE plugin to open classes, methods or
 * source lines, or to run a command. start stores the AgentCallbacks and binds a loopback server
 * socket on a system-chosen port. It hands that socket to a daemon RequestListener thread and
 * writes a marker file named with the port into the temp directory. Each accepted connection
 * carries one packet. handlePacket dispatches it by type to a handler that reads the packet body,
 * calls the stored callbacks and writes a reply header plus payload. Handlers run only on that
 * listener thread, after start has set callbacks.
 */
package com.alvero.ide2;

import com.alvero.e.PacketStreams;
import com.alvero.e.ProtocolConstants;
import com.alvero.process.Version;
import com.alvero.util.Assertions;
import com.alvero.util.FileUtils;
import com.alvero.util.TempFiles;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

public final class PluginServer {
  public static final String PLUGIN_ID = "Acme Java Profiler 2019.8-b142 Plugin";

  private static AgentCallbacks callbacks;
  /**
   * Stays -1 until start binds the socket; AgentArgument embeds this value as the ideport option.
   */
  private static int port = -1;

  public static void start(AgentCallbacks callbacks) {
    if (callbacks == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");

    PluginServer.callbacks = callbacks;
    ServerSocket s;
    try {
      // Port 0 lets the system choose a free port, the backlog is 50, and
      // InetAddress.getByName(null) yields the loopback address, so the server listens only
      // locally.
      s = new ServerSocket(0, 50, InetAddress.getByName(null));
    } catch (IOException e) {
      throw new RuntimeException(e);
    }

    port = s.getLocalPort();
    if (port <= 0)
      Assertions.fail();

    PluginLog.log("using port " + port);
    var l = new RequestListener(s);
    var thread = new Thread(l, "YJP-Plugin-RequestListener");
    thread.setDaemon(true);
    thread.setPriority(Thread.MIN_PRIORITY);
    thread.start();

    /*Nullable*/ var file = TempFiles.createTempFile(".yjp_ide", port);
    // Without the marker file the server still runs; only the failure is logged.
    if (file == null) {
      PluginLog.log("error: cannot create marker file in " + TempFiles.getTempDir());
      return;
    }
    try {
      // The marker line holds the callbacks class name and the version description; write failures
      // are ignored because the server is already listening.
      FileUtils.appendTextPlatformNewlines(file, callbacks.getClass().getName() + ' ' + Version.describe() + '\n');
    } catch (Exception ignored) {
    }
  }

  static void handlePacket(DataInputStream in, DataOutputStream out) throws IOException {
    int type = PacketStreams.readHeader(in, ProtocolConstants.MSG_PLUGIN_FAILED);

    switch (type) {
      case ProtocolConstants.PLUGIN_HANDSHAKE:
        sendHandshake(out);
        break;
      case ProtocolConstants.PLUGIN_OPEN_CLASS:
        handleFindMethod(in, out, false);
        break;
      case ProtocolConstants.PLUGIN_OPEN_CLASS_WITH_SOURCE:
        handleFindMethod(in, out, true);
        break;
      case ProtocolConstants.PLUGIN_OPEN_LINE:
        handleFindLine(in, out);
        break;
      case ProtocolConstants.PLUGIN_COMMAND:
        handleCommand(in, out);
        break;
      default:
        // An unknown type still gets a RESULT_FAILURE reply rather than an exception, so the
        // client receives an answer.
        replyError(out, "Unknown packet type: " + type + ". Reason: plugin and profiler UI version mismatch");
        break;
    }
    // Every reply, error replies included, is flushed here before the listener closes the socket.
    PacketStreams.flush(out);
  }

  private static void sendHandshake(DataOutputStream out) throws IOException {
    PacketStreams.writeHeader(out, ProtocolConstants.PLUGIN_HANDSHAKE_REPLY);
  }

  private static void handleFindMethod(DataInputStream in, DataOutputStream out, boolean readSourceLocation) throws IOException {
    /*Nullable*/ String classname = PacketStreams.readNullableString(in);
    /*Nullable*/ String fieldName = PacketStreams.readNullableString(in);

    /*Nullable*/ String methodName = PacketStreams.readNullableString(in);
    /*Nullable*/ String sourceFileName = null;
    // Stays 0 when the packet carries no source location.
    int lineNumber = 0;
    // The source file name and line are present only in 31002 packets, so they must be read
    // before the parameter count.
    if (readSourceLocation) {
      sourceFileName = PacketStreams.readNullableString(in);
      lineNumber = PacketStreams.readInt(in);
    }

    int parameterCount = PacketStreams.readInt(in);
    // The null-class and negative-count checks run only after all fixed fields are read; either
    // one replies with RESULT_FAILURE instead of an open-class reply.
    if (classname == null) {
      replyError(out, "classname is null");
      return;
    }

    if (parameterCount < 0) {
      replyError(out, "parameterCount: " + parameterCount);
      return;
    }

    boolean result;
    // A null method name means a class or field request, and then no parameter type strings are
    // read.
    if (methodName == null)
      result = callbacks.openClass(classname, fieldName);
    else {
      // The parameter type strings follow the count in the stream and are read only for method
      // requests.
      var parameterTypes = new String[parameterCount];
      for (int i = 0; i < parameterCount; i++) {
        parameterTypes[i] = PacketStreams.readString(in);
      }

      result = callbacks.openMethod(classname, methodName, parameterTypes, sourceFileName, lineNumber);
    }

    if (!result) {
      // try outer classes
      String name = classname;
      // Walks out through the enclosing classes, cutting the name at its last '$' each time and
      // trying openClass on the rest. For a.B$C$1 it tries a.B$C and then a.B. A cut that leaves a
      // trailing '$', as with a.B$$1 giving a.B$, is skipped, so a.B is tried next.
      while (!result) {
        int i = name.lastIndexOf('$');
        if (i == -1)
          break;

        name = name.substring(0, i);
        if (name.endsWith("$"))
          continue;

        result = callbacks.openClass(name, null);
      }
    }

    // The reply is the open-class header, then 1 for success or 0 for failure; both open-class
    // packet types use this header.
    PacketStreams.writeHeader(out, ProtocolConstants.PLUGIN_OPEN_CLASS_REPLY);
    PacketStreams.writeInt(out, result ? 1 : 0);
  }

  private static void handleFindLine(DataInputStream in, DataOutputStream out) throws IOException {
    /*Nullable*/ String classname = PacketStreams.readNullableString(in);
    int lineNumber = PacketStreams.readInt(in);
    if (classname == null) {
      replyError(out, "classname is null");
      return;
    }

    if (lineNumber < 0) {
      replyError(out, "lineNumber: " + lineNumber);
      return;
    }

    boolean result = callbacks.openLine(classname, lineNumber);
    PacketStreams.writeHeader(out, ProtocolConstants.PLUGIN_OPEN_LINE_REPLY);
    PacketStreams.writeInt(out, result ? 1 : 0);
  }

  private static void handleCommand(DataInputStream in, DataOutputStream out) throws IOException {
    String command = PacketStreams.readString(in);
    String reply = callbacks.processCommand(command);
    PacketStreams.writeHeader(out, ProtocolConstants.PLUGIN_COMMAND_REPLY);
    // The callback may return null, so the reply is written as a nullable string.
    PacketStreams.writeNullableString(out, reply);
  }

  private static void replyError(DataOutputStream out, String errorMessage) throws IOException {
    if (out == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");

    if (errorMessage == null)
      throw new IllegalArgumentException("Parameter 2 must not be null");

    // An error reply is the RESULT_FAILURE header followed by the message, and it is flushed at
    // once.
    PacketStreams.writeHeader(out, ProtocolConstants.RESULT_FAILURE);
    PacketStreams.writeString(out, errorMessage);
    PacketStreams.flush(out);
  }

  public static int getPort() {
    return port;
  }
}

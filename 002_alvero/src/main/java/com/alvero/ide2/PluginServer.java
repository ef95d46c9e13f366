package com.alvero.ide2;

import com.alvero.e.PacketStreams;
import com.alvero.process.Version;
import com.alvero.util.Assertions;
import com.alvero.util.FileUtils;
import com.alvero.util.TempFiles;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * Local socket server answering profiler UI queries about the IDE's code.
 */
public final class PluginServer {
  public static final String PLUGIN_ID = "Acme Java Profiler 2019.8-b142 Plugin";

  private static AgentCallbacks callbacks;
  private static int port = -1;

  public static void start(AgentCallbacks callbacks) {
    if (callbacks == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");

    PluginServer.callbacks = callbacks;
    ServerSocket s;
    try {
      // Port 0 picks a free port; the loopback address keeps it reachable only locally.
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
    if (file == null) {
      PluginLog.log("error: cannot create marker file in " + TempFiles.getTempDir());
      return;
    }
    try {
      FileUtils.appendTextPlatformNewlines(file, callbacks.getClass().getName() + ' ' + Version.describe() + '\n');
    } catch (Exception ignored) {
    }
  }

  /**
   * One request per connection; every reply is flushed before the socket closes.
   */
  static void handlePacket(DataInputStream in, DataOutputStream out) throws IOException {
    int type = PacketStreams.readHeader(in, "Communication with the plugin failed.\n" + "Possible reason: the plugin is incompatible with the current version of the profiler.\n"
        + "Re-run IDE integration wizard from the profiler Welcome screen to ensure the latest plugin is installed.");

    switch (type) {
      case 30000:
        sendHandshake(out);
        break;
      case 31000:
        handleFindMethod(in, out, false);
        break;
      case 31002:
        handleFindMethod(in, out, true);
        break;
      case 33000:
        handleFindLine(in, out);
        break;
      case 34000:
        handleResolveName(in, out);
        break;
      default:
        replyError(out, "Unknown packet type: " + type + ". Reason: plugin and profiler UI version mismatch");
        break;
    }
    PacketStreams.flush(out);
  }

  private static void sendHandshake(DataOutputStream out) throws IOException {
    PacketStreams.writeHeader(out, 30001);
  }

  private static void handleFindMethod(DataInputStream in, DataOutputStream out, boolean checkSignature) throws IOException {
    /*Nullable*/ String classname = PacketStreams.readNullableString(in);
    /*Nullable*/ String sourceFile = PacketStreams.readNullableString(in);

    /*Nullable*/ String methodName = PacketStreams.readNullableString(in);
    /*Nullable*/ String returnType = null;
    int access = 0;
    // Signature fields are present only in 31002 packets, so they must be read before the
    // parameter count.
    if (checkSignature) {
      returnType = PacketStreams.readNullableString(in);
      access = PacketStreams.readInt(in);
    }

    int parameterCount = PacketStreams.readInt(in);
    if (classname == null) {
      replyError(out, "classname is null");
      return;
    }

    // Parameter names follow on the stream only when methodName is set; a class lookup reads none.
    if (parameterCount < 0) {
      replyError(out, "parameterCount: " + parameterCount);
      return;
    }

    boolean result;
    if (methodName == null)
      result = callbacks.hasClass(classname, sourceFile);
    else {
      var parameterTypes = new String[parameterCount];
      for (int i = 0; i < parameterCount; i++) {
        parameterTypes[i] = PacketStreams.readString(in);
      }

      result = callbacks.hasMethod(classname, methodName, parameterTypes, returnType, access);
    }

    // Falls back to enclosing classes, e.g. A$B$1 tries A$B then A; empty segments from "$$" are
    // skipped.
    if (!result) {
      // try outer classes
      String name = classname;
      while (!result) {
        int i = name.lastIndexOf('$');
        if (i == -1)
          break;

        name = name.substring(0, i);
        if (name.endsWith("$"))
          continue;

        result = callbacks.hasClass(name, null);
      }
    }

    PacketStreams.writeHeader(out, 31001);
    PacketStreams.writeInt(out, result ? 1 : 0);
  }

  private static void handleFindLine(DataInputStream in, DataOutputStream out) throws IOException {
    /*Nullable*/ String classname = PacketStreams.readNullableString(in);
    int lineNumber = PacketStreams.readInt(in);
    if (classname == null) {
      replyError(out, "classname is null");
      return;
    }

    // Zero is accepted; only negative lines are rejected.
    if (lineNumber < 0) {
      replyError(out, "lineNumber: " + lineNumber);
      return;
    }

    boolean result = callbacks.hasLine(classname, lineNumber);
    PacketStreams.writeHeader(out, 33001);
    PacketStreams.writeInt(out, result ? 1 : 0);
  }

  private static void handleResolveName(DataInputStream in, DataOutputStream out) throws IOException {
    String name = PacketStreams.readString(in);
    String resolved = callbacks.resolveName(name);
    PacketStreams.writeHeader(out, 34001);
    PacketStreams.writeNullableString(out, resolved);
  }

  /**
   * Header type 0 marks an error reply carrying the message.
   */
  private static void replyError(DataOutputStream out, String errorMessage) throws IOException {
    if (out == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");

    if (errorMessage == null)
      throw new IllegalArgumentException("Parameter 2 must not be null");

    PacketStreams.writeHeader(out, 0);
    PacketStreams.writeString(out, errorMessage);
    PacketStreams.flush(out);
  }

  /**
   * -1 until start has succeeded.
   */
  public static int getPort() {
    return port;
  }
}

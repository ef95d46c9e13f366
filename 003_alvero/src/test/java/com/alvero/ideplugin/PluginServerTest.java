package com.alvero.ideplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alvero.files.FileUtils;
import com.alvero.files.TempFiles;
import com.alvero.protocol.PacketStreams;
import com.alvero.util.CleanupException;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class PluginServerTest {
  /**
   * The handler's calls in order; the test reads them by index, so the order of requests matters.
   */
  static final List<String> calls = new ArrayList<>();

  /**
   * Answers true only for a.B, so any other name exercises the not-found paths.
   */
  static final RequestHandler handler = new RequestHandler() {
    public boolean openClass(String classqname, String member) {
      calls.add("class " + classqname + " " + member);
      return classqname.equals("a.B");
    }

    public boolean openMethod(String classqname, String methodName, String[] parameterTypes, String returnType, int modifiers) {
      calls.add("method " + classqname + "." + methodName + Arrays.toString(parameterTypes) + " " + returnType + " " + modifiers);
      return classqname.equals("a.B");
    }

    public boolean openLine(String classqname, int lineNumber) {
      calls.add("line " + classqname + ":" + lineNumber);
      return true;
    }

    public String processCommand(String classname) {
      // null tells the UI the source is not known.
      return classname.equals("a.B") ? "/src/a/B.java" : null;
    }
  };

  interface Body {
    void write(DataOutputStream out) throws IOException;
  }

  /** Sends one request, the way the profiler UI does, and returns the reply stream. */
  static DataInputStream request(int type, Body body) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    PacketStreams.writeMagicAndType(out, type);
    body.write(out);
    // A new connection per request; the whole packet, magic and type first, is written in one
    // piece.
    Socket socket = new Socket(InetAddress.getByName(null), PluginServer.getPort());
    socket.getOutputStream().write(bytes.toByteArray());
    return new DataInputStream(socket.getInputStream());
  }

  static int reply(DataInputStream in, int type) throws IOException {
    // The string is the prefix used when the reply is not a normal packet; error() reads that
    // message.
    assertEquals(type, PacketStreams.readPacketType(in, "failed"));
    return PacketStreams.readInt(in);
  }

  /**
   * Fields in the order the server reads them: class, member, a null string, then an int 0.
   */
  static Body classRequest(String className, String member) {
    return out -> {
      PacketStreams.writeNullableString(out, className);
      PacketStreams.writeNullableString(out, member);
      PacketStreams.writeNullableString(out, null);
      PacketStreams.writeInt(out, 0);
    };
  }

  /**
   * Returns the message of an error reply, and fails when a normal packet arrives instead.
   */
  static String error(DataInputStream in) throws IOException {
    try {
      PacketStreams.readPacketType(in, "failed");
    } catch (CleanupException e) {
      return e.getMessage();
    }
    throw new AssertionError("no error reply");
  }

  @Test
  public void answersTheProfilerUi() throws Exception {
    PluginServer.start(handler);
    int port = PluginServer.getPort();
    // The running server is announced by a marker file in the temp folder, named after its port.
    File marker = new File(TempFiles.getTempDir(), ".yjp_ide" + port);
    assertTrue(marker.isFile());
    // The marker starts with the handler's class name and the product version.
    assertTrue(FileUtils.readFileText(marker).startsWith(handler.getClass().getName() + " 2020.7.376"));

    // Type 30000 with an empty body is answered by type 30001.
    assertEquals(30001, PacketStreams.readPacketType(request(30000, out -> {}), "failed"));

    // a.B$1 is not found: the server falls back to the enclosing a.B.
    assertEquals(1, reply(request(31000, classRequest("a.B$1", "field")), 31001));
    assertEquals(Arrays.asList("class a.B$1 field", "class a.B null"), calls);
    // An unknown class without a '$' gets 0 after one lookup.
    assertEquals(0, reply(request(31000, classRequest("x.Y", null)), 31001));

    // Class, a null string, name, return type, modifiers, parameter count, then each parameter
    // type.
    assertEquals(1, reply(request(31002, out -> {
      PacketStreams.writeString(out, "a.B");
      PacketStreams.writeNullableString(out, null);
      PacketStreams.writeString(out, "run");
      PacketStreams.writeString(out, "void");
      PacketStreams.writeInt(out, 1);
      PacketStreams.writeInt(out, 2);
      PacketStreams.writeString(out, "int");
      PacketStreams.writeString(out, "java.lang.String[]");
    }), 31001));
    // Index 3: the three class lookups above come first.
    assertEquals("method a.B.run[int, java.lang.String[]] void 1", calls.get(3));

    assertEquals(1, reply(request(33000, out -> {
      PacketStreams.writeString(out, "a.B");
      PacketStreams.writeInt(out, 12);
    }), 33001));
    assertEquals("line a.B:12", calls.get(4));

    // The reply is 34001 and a nullable path, null when the handler knows no source.
    DataInputStream source = request(34000, out -> PacketStreams.writeString(out, "a.B"));
    assertEquals(34001, PacketStreams.readPacketType(source, "failed"));
    assertEquals("/src/a/B.java", PacketStreams.readNullableString(source));
    source = request(34000, out -> PacketStreams.writeString(out, "x.Y"));
    assertEquals(34001, PacketStreams.readPacketType(source, "failed"));
    assertNull(PacketStreams.readNullableString(source));

    assertEquals("classname is null", error(request(31000, classRequest(null, null))));
    // A negative line number is refused with an error reply.
    assertEquals("lineNumber: -1", error(request(33000, out -> {
      PacketStreams.writeString(out, "a.B");
      PacketStreams.writeInt(out, -1);
    })));
    // An unknown packet type gets an error whose message starts with the given prefix.
    assertTrue(error(request(99, out -> {})).startsWith("failed"));
  }
}

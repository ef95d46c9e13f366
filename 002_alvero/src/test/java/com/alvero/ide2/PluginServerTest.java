package com.alvero.ide2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvero.e.PacketStreams;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import com.alvero.util.CleanupException;
import org.junit.Test;

public class PluginServerTest {
  /**
   * Every callback appends here, so the tests can assert the order of the calls.
   */
  private final List<String> calls = new ArrayList<>();

  private final AgentCallbacks callbacks = new AgentCallbacks() {
    public boolean openClass(String className, String fieldName) {
      calls.add("class " + className + " " + fieldName);
      // Only a.B is found, which makes the server fall back from a.B$1 to a.B below.
      return className.equals("a.B");
    }

    public boolean openMethod(String className, String methodName, String[] parameterTypes, String sourceFileName, int lineNumber) {
      calls.add("method " + className + "." + methodName + Arrays.toString(parameterTypes) + " " + sourceFileName + " " + lineNumber);
      return true;
    }

    public boolean openLine(String className, int line) {
      calls.add("line " + className + ":" + line);
      return line == 7;
    }

    public String processCommand(String command) {
      return null;
    }
  };

  interface Body {
    void write(DataOutputStream out) throws IOException;
  }

  /** Sends one packet over a new connection and returns the reply stream. */
  private static DataInputStream send(int type, Body body) throws IOException {
    // The packet is built in memory first, so header and body go out in a single write.
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    PacketStreams.writeHeader(out, type);
    body.write(out);
    // InetAddress.getByName(null) gives the loopback address, where the server listens.
    Socket socket = new Socket(InetAddress.getByName(null), PluginServer.getPort());
    socket.getOutputStream().write(bytes.toByteArray());
    return new DataInputStream(socket.getInputStream());
  }

  private static int answer(DataInputStream in, int expectedType) throws IOException {
    // The reply type must match before the int answer is read.
    assertEquals(expectedType, PacketStreams.readHeader(in, "failed"));
    return PacketStreams.readInt(in);
  }

  @Test
  public void answersHandshakeClassMethodAndLineRequests() throws Exception {
    PluginServer.start(callbacks);
    // A positive port shows the server is listening once start returns.
    assertTrue(PluginServer.getPort() > 0);

    assertEquals(30001, PacketStreams.readHeader(send(30000, out -> {}), "failed"));

    // a.B$1 is not found, so the server falls back to the enclosing a.B.
    assertEquals(1, answer(send(31000, out -> {
      PacketStreams.writeString(out, "a.B$1");
      PacketStreams.writeString(out, "B.java");
      PacketStreams.writeNullableString(out, null);
      PacketStreams.writeInt(out, 0);
    }), 31001));
    assertEquals(Arrays.asList("class a.B$1 B.java", "class a.B null"), calls);

    // The method request is answered with the same reply type as the class request.
    assertEquals(1, answer(send(31002, out -> {
      PacketStreams.writeString(out, "a.B");
      PacketStreams.writeNullableString(out, null);
      PacketStreams.writeString(out, "run");
      PacketStreams.writeString(out, "void");
      PacketStreams.writeInt(out, 9);
      PacketStreams.writeInt(out, 1);
      PacketStreams.writeString(out, "int[]");
    }), 31001));
    assertEquals("method a.B.run[int[]] void 9", calls.get(2));

    assertEquals(1, answer(send(33000, out -> {
      PacketStreams.writeString(out, "a.B");
      PacketStreams.writeInt(out, 7);
    }), 33001));

    // A null class name is a harmless mistake: the reply is an error, and the server goes on.
    try {
      // An error reply makes readHeader throw instead of returning a type.
      PacketStreams.readHeader(send(31000, out -> {
        PacketStreams.writeNullableString(out, null);
        PacketStreams.writeNullableString(out, null);
        PacketStreams.writeNullableString(out, null);
        PacketStreams.writeInt(out, 0);
      }), "failed");
      throw new AssertionError("no error reply");
    } catch (CleanupException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("classname is null"));
    }
    assertEquals(0, answer(send(33000, out -> {
      PacketStreams.writeString(out, "a.B");
      PacketStreams.writeInt(out, 8);
    }), 33001));
  }
}

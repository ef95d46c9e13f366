/*
 * Stand-in for the profiler UI's side of the plugin protocol: it finds the plugin's port in the
 * newest marker file in the temp folder, sends the one request given on its command line and
 * prints the reply.
 */
package profilerui;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class ProfilerUi {
  private static final long MAGIC = 123456789L;

  public static void main(String[] args) throws IOException {
    if (args.length == 0) {
      System.out.println("usage: handshake | class CLASS [FIELD] | method CLASS METHOD [PARAMETER_TYPE...] [at FILE:LINE]"
          + " | line CLASS LINE | text TEXT");
      System.exit(2);
    }
    System.out.println(send(findPort(), args));
  }

  /** The port in the name of the newest .yjp_ide marker file. */
  public static int findPort() {
    File[] markers = new File(System.getProperty("profilerui.tmp", "/tmp")).listFiles((d, n) -> n.matches("\\.yjp_ide\\d+"));
    if (markers == null || markers.length == 0) {
      throw new IllegalStateException("no plugin marker file: is the IDE running?");
    }
    File newest = Arrays.stream(markers).max((a, b) -> Long.compare(a.lastModified(), b.lastModified())).get();
    return Integer.parseInt(newest.getName().substring(".yjp_ide".length()));
  }

  /** Sends one request and returns the reply as text. */
  public static String send(int port, String... request) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    String kind = request[0];
    int replyType;
    switch (kind) {
      case "handshake":
        header(out, 30000);
        replyType = 30001;
        break;
      case "class":
        header(out, 31000);
        string(out, request[1]);
        string(out, request.length > 2 ? request[2] : null);
        string(out, null);
        out.writeInt(0);
        replyType = 31001;
        break;
      case "method":
        // "... at FILE:LINE" sends the frame's source file and line too (packet 31002).
        int end = request.length > 4 && request[request.length - 2].equals("at") ? request.length - 2 : request.length;
        header(out, end < request.length ? 31002 : 31000);
        string(out, request[1]);
        string(out, null);
        string(out, request[2]);
        if (end < request.length) {
          String[] place = request[end + 1].split(":");
          string(out, place[0]);
          out.writeInt(Integer.parseInt(place[1]));
        }
        out.writeInt(end - 3);
        for (int i = 3; i < end; i++) {
          string(out, request[i]);
        }
        replyType = 31001;
        break;
      case "line":
        header(out, 33000);
        string(out, request[1]);
        out.writeInt(Integer.parseInt(request[2]));
        replyType = 33001;
        break;
      case "text":
        header(out, 34000);
        string(out, String.join(" ", Arrays.copyOfRange(request, 1, request.length)));
        replyType = 34001;
        break;
      default:
        throw new IllegalArgumentException("unknown request: " + kind);
    }
    try (Socket socket = new Socket(InetAddress.getByName(null), port)) {
      socket.getOutputStream().write(bytes.toByteArray());
      DataInputStream in = new DataInputStream(socket.getInputStream());
      if (in.readLong() != MAGIC) {
        throw new IOException("bad reply header");
      }
      int type = in.readInt();
      if (type == 0) {
        return "error: " + readString(in);
      }
      if (type != replyType) {
        throw new IOException("reply type " + type + ", expected " + replyType);
      }
      if (type == 30001) {
        return "ok";
      }
      return type == 34001 ? String.valueOf(readString(in)) : Integer.toString(in.readInt());
    }
  }

  private static void header(DataOutputStream out, int type) throws IOException {
    out.writeLong(MAGIC);
    out.writeInt(type);
  }

  private static void string(DataOutputStream out, String s) throws IOException {
    if (s == null) {
      out.writeInt(-1);
      return;
    }
    byte[] b = s.getBytes(StandardCharsets.UTF_8);
    out.writeInt(b.length);
    out.write(b);
  }

  private static String readString(DataInputStream in) throws IOException {
    int length = in.readInt();
    if (length < 0) {
      return null;
    }
    byte[] b = new byte[length];
    in.readFully(b);
    return new String(b, StandardCharsets.UTF_8);
  }
}

/*
 * Static helpers for the binary wire format over DataInputStream and DataOutputStream. Every
 * packet header is a long magic number followed by an int type. readPacketType checks the magic,
 * and when the type is RESULT_FAILURE it reads the error string that follows and throws it as a
 * CleanupException. Counts and strings carry big-endian int prefixes, and a string length of -1
 * means null. Malformed input, such as a negative count or length or a null where a string is
 * required, becomes a CleanupException tagged with MSG_RESPONSE_INCORRECT_DATA.
 */
package com.alvero.protocol;


import com.alvero.util.CleanupException;
import com.alvero.util.Strings;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PacketStreams {

  private PacketStreams() {}

  /**
   * writeMagicAndType writes this first in each header, and readPacketType throws a plain
   * IOException, not a CleanupException, when the first long read differs.
   */
  public static final long HEADER_MAGIC = 123456789L;

  /**
   * The header is the 8-byte magic followed by the 4-byte type, so 12 bytes in all.
   */
  public static void writeMagicAndType(@NotNull DataOutputStream outputStream, int packetType) throws IOException {
    writeLong(outputStream, HEADER_MAGIC);
    writeInt(outputStream, packetType);
  }

  /**
   * Writes a success header with type RESULT_SUCCESS (1), which is what expectProtocolVersion
   * accepts on the reading side.
   */
  public static void writeHeader(@NotNull DataOutputStream outputStream) throws IOException {
    writeMagicAndType(outputStream, ProtocolConstants.RESULT_SUCCESS);
  }

  /**
   * Reads the header written by writeMagicAndType. A type of 0 means the peer sent an error string
   * instead of a payload, and it is turned into a CleanupException carrying that text.
   */
  public static int readPacketType(@NotNull DataInputStream inputStream, @NotNull String command) throws IOException {
    final long magic = inputStream.readLong();
    if (HEADER_MAGIC != magic) throw new IOException("Invalid header magic number:" + magic);

    final int packetType = inputStream.readInt();
    if (packetType == ProtocolConstants.RESULT_FAILURE) {
      final String errorMessage = readString(inputStream);
      // With this prefix the caller's command text is attached as well; any other error text is
      // thrown on its own.
      if (errorMessage.startsWith("Unknown packet type:")) {
        throw new CleanupException(command, errorMessage);
      }
      throw new CleanupException(errorMessage);
    }
    return packetType;
  }

  /**
   * A type other than success is reported with the agent-incompatible text as the command, while a
   * failure header still surfaces the peer's own error string.
   */
  public static void expectProtocolVersion(@NotNull DataInputStream inputStream) throws IOException {
    expectPacketType(inputStream, ProtocolConstants.RESULT_SUCCESS,
        ProtocolConstants.MSG_AGENT_INCOMPATIBLE);
  }

  /**
   * Failure packets already throw inside readPacketType, so only other mismatches get here;
   * reading 1 when 2 is expected gives "Wrong packet type: 1, expected 2".
   */
  public static void expectPacketType(@NotNull DataInputStream inputStream, int expectedPacketType, @NotNull String command) throws IOException {
    int packetType = readPacketType(inputStream, command);
    if (expectedPacketType != packetType) {
      throw new CleanupException(command, "Wrong packet type: " + packetType + ", expected " + expectedPacketType);
    }
  }

  public static void writeInt(@NotNull DataOutputStream outputStream, int i) throws IOException {
    outputStream.writeInt(i);
  }

  /**
   * This mirrors readCount's check so that a negative count is never written; zero is allowed.
   */
  public static void writeCount(@NotNull DataOutputStream outputStream, int i) throws IOException {
    if (i < 0) {
      throw new CleanupException(ProtocolConstants.MSG_RESPONSE_INCORRECT_DATA, "negative count: " + i);
    }
    outputStream.writeInt(i);
  }

  public static int readInt(@NotNull DataInputStream inputStream) throws IOException {
    return inputStream.readInt();
  }

  public static int readCount(@NotNull DataInputStream inputStream) throws IOException {
    int x = readInt(inputStream);
    if (x < 0) {
      throw new CleanupException(ProtocolConstants.MSG_RESPONSE_INCORRECT_DATA, "negative count: " + x);
    }
    return x;
  }

  /**
   * A boolean takes one byte, 1 or 0, and readBoolean treats any non-zero byte as true.
   */
  public static void writeBoolean(@NotNull DataOutputStream outputStream, boolean b) throws IOException {
    outputStream.writeByte(b ? 1 : 0);
  }

  public static boolean readBoolean(@NotNull DataInputStream inputStream) throws IOException {
    return inputStream.readByte() != 0;
  }

  public static void writeBytes(@NotNull DataOutputStream outputStream, @NotNull byte[] data, int len) throws IOException {
    outputStream.write(data, 0, len); // will return after len bytes written
  }

  /**
   * Unlike the fixed-size reads, this can return fewer bytes than data.length, or -1 at end of
   * stream, so callers must use the returned count.
   */
  public static int readAvailableBytes(@NotNull DataInputStream inputStream, @NotNull byte[] data) throws IOException {
    return inputStream.read(data); // will return <= data.length bytes read
  }

  /**
   * maxNumber must not exceed data.length, or InputStream.read throws IndexOutOfBoundsException;
   * the call may also return -1 at end of stream.
   */
  public static int readBytesUpTo(@NotNull DataInputStream inputStream, @NotNull byte[] data, int maxNumber) throws IOException {
    return inputStream.read(data, 0, maxNumber); // will return <= maxNumber bytes read
  }

  public static void writeLong(@NotNull DataOutputStream outputStream, long l) throws IOException {
    outputStream.writeLong(l);
  }

  public static long readLong(@NotNull DataInputStream inputStream) throws IOException {
    return inputStream.readLong();
  }

  /**
   * -1 is the null marker that readNullableString checks for, and writeString cannot produce it
   * because array lengths are never negative.
   */
  public static void writeNullableString(@NotNull DataOutputStream outputStream, @Nullable String s) throws IOException {
    if (s == null) {
      outputStream.writeInt(-1);
    } else {
      writeString(outputStream, s);
    }
  }

  /**
   * The prefix counts the bytes from Strings.toUtf8Bytes, not characters, and the bytes then go
   * out one at a time.
   */
  public static void writeString(@NotNull DataOutputStream outputStream, @NotNull String s) throws IOException {
    byte[] data = Strings.toUtf8Bytes(s);
    outputStream.writeInt(data.length);
    for (byte b : data) {
      outputStream.writeByte(b);
    }
  }

  /**
   * Read a string serialized in form of int length followed with encoded character sequence
   */
  public static @Nullable String readNullableString(@NotNull DataInputStream inputStream) throws IOException {
    int numBytes = inputStream.readInt();
    if (numBytes == -1) {
      return null;
    }
    // -1 has already been handled above, so any other negative value here, such as -2, is corrupt.
    if (numBytes < 0) {
      throw new CleanupException(ProtocolConstants.MSG_RESPONSE_INCORRECT_DATA, "Negative string length: " + numBytes);
    }

    byte[] data;
    // A large but positive length from a corrupt stream can exhaust the heap, and catching the
    // OutOfMemoryError reports it as a data error instead.
    try {
      data = new byte[numBytes];
    } catch (OutOfMemoryError e) {
      throw new CleanupException(ProtocolConstants.MSG_RESPONSE_INCORRECT_DATA, "Cannot allocate " + numBytes + " bytes");
    }

    // readByte throws EOFException if the stream ends before numBytes bytes have arrived.
    for (int i = 0; i < data.length; i++) {
      data[i] = inputStream.readByte();
    }

    return Strings.fromUtf8Bytes(data);
  }

  /**
   * Read a string serialized in form of int length followed with encoded character sequence
   */
  public static @NotNull String readString(@NotNull DataInputStream inputStream) throws IOException {
    // Same format as readNullableString, except that the -1 null marker is an error here.
    final String result = readNullableString(inputStream);
    if (result == null) {
      throw new CleanupException(ProtocolConstants.MSG_RESPONSE_INCORRECT_DATA, "Unexpected null string");
    }
    return result;
  }

  /**
   * Pushes bytes buffered by the underlying stream out to the peer.
   */
  public static void flushStream(@NotNull DataOutputStream outputStream) throws IOException {
    outputStream.flush();
  }
}

/*
 * Frames a binary packet protocol over DataInputStream and DataOutputStream. Each packet begins
 * with a header made of the MAGIC long and an int packet type, and the typed helpers below then
 * write or read the payload fields. Strings travel as an int length followed by UTF-8 bytes, and
 * the length -1 stands for null. Readers must consume fields in the same order the writer produced
 * them, starting with readHeader or expectPacketType. Bad magic, failure replies, negative counts
 * and bad lengths surface as IOException or CleanupException.
 */
package com.alvero.e;

import com.alvero.util.CleanupException;
import com.alvero.util.Strings;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PacketStreams {
	
	/**
	 * Written as the first 8 bytes of every header; readHeader rejects any stream whose first long
	 * differs.
	 */
	static final long MAGIC = 123456789;
	
	private PacketStreams() {
	}

	/**
	 * A header is 12 bytes: 8 for the magic long, then 4 for the type int.
	 */
	public static void writeHeader(DataOutputStream out, int packetType) throws IOException {
		if (out == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		writeLong(out, MAGIC);
		writeInt(out, packetType);
	}

	/**
	 * Marks a plain success reply by using RESULT_SUCCESS as the packet type, which
	 * checkDefaultHeader expects on the reading side.
	 */
	public static void writeDefaultHeader(DataOutputStream out) throws IOException {
		if (out == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		writeHeader(out, ProtocolConstants.RESULT_SUCCESS);
	}

	/**
	 * Returns the packet type after checking the magic. A RESULT_FAILURE type means the peer sent
	 * an error string instead of a payload, and that string is thrown as a CleanupException.
	 */
	public static int readHeader(DataInputStream in, String errorMessage) throws IOException {
		if (in == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		if (errorMessage == null) throw new IllegalArgumentException("Parameter 2 must not be null");
		long magic = in.readLong();
		if (MAGIC != magic) {
			throw new IOException("Invalid header magic number:" + magic);
		}
		int packetType = in.readInt();
		// A failure reply carries exactly one string, read here before throwing so the message can
		// be reported.
		if (packetType == ProtocolConstants.RESULT_FAILURE) {
			String message = readString(in);
			// When the peer did not recognise the request type, the caller's errorMessage is
			// passed along with the peer's text; any other failure text is thrown on its own.
			if (message.startsWith("Unknown packet type:")) {
				throw new CleanupException(errorMessage, message);
			}
			throw new CleanupException(message);
		}
		return packetType;
	}

	/**
	 * Accepts only a success header, reporting any other type with MSG_PROFILED_APP_FAILED.
	 */
	public static void checkDefaultHeader(DataInputStream stream) throws IOException {
		if (stream == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		expectPacketType(stream, ProtocolConstants.RESULT_SUCCESS, ProtocolConstants.MSG_PROFILED_APP_FAILED);
	}

	/**
	 * Failure replies are handled inside readHeader; any other mismatch is reported here, for
	 * example expecting 1 and reading 100600 gives "Wrong packet type: 100600, expected 1".
	 */
	public static void expectPacketType(DataInputStream stream, int expectedReplyType, String errorMessage) throws IOException {
		if (stream == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		if (errorMessage == null) throw new IllegalArgumentException("Parameter 3 must not be null");
		int replyPacketType = readHeader(stream, errorMessage);
		if (replyPacketType != expectedReplyType) {
			throw new CleanupException(errorMessage, "Wrong packet type: " + replyPacketType + ", expected " + expectedReplyType);
		}
	}

	public static void writeInt(DataOutputStream out, int i) throws IOException {
		if (out == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		out.writeInt(i);
	}

	/**
	 * Counts share the 4-byte int encoding with plain ints but are refused when negative, so
	 * readCount on the other side never sees one from this writer.
	 */
	public static void writeCount(DataOutputStream out, int count) throws IOException {
		if (out == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		if (count < 0) {
			throw new CleanupException(ProtocolConstants.MSG_RESPONSE_INCORRECT, "negative count: " + count);
		}
		out.writeInt(count);
	}

	public static int readInt(DataInputStream in) throws IOException {
		if (in == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		return in.readInt();
	}

	/**
	 * Rejects negative values so callers can use the result directly as a loop bound or array
	 * size.
	 */
	public static int readCount(DataInputStream in) throws IOException {
		if (in == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		int result = readInt(in);
		if (result < 0) {
			throw new CleanupException(ProtocolConstants.MSG_RESPONSE_INCORRECT, "negative count: " + result);
		}
		return result;
	}

	/**
	 * Written as one byte, 1 or 0; readBoolean treats any nonzero byte as true.
	 */
	public static void writeBoolean(DataOutputStream out, boolean b) throws IOException {
		if (out == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		out.writeByte(b ? 1 : 0);
	}

	public static boolean readBoolean(DataInputStream in) throws IOException {
		if (in == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		return (in.readByte() != 0);
	}

	public static void writeBytes(DataOutputStream out, byte[] bytes, int count) throws IOException {
		if (out == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		if (bytes == null) throw new IllegalArgumentException("Parameter 2 must not be null");
		out.write(bytes, 0, count);
	}

	/**
	 * A single read call, so it may fill fewer bytes than the array holds and returns -1 at end of
	 * stream; callers must check the returned count.
	 */
	public static int readBytes(DataInputStream in, byte[] bytes) throws IOException {
		if (in == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		if (bytes == null) throw new IllegalArgumentException("Parameter 2 must not be null");
		return in.read(bytes);
	}

	/**
	 * Reads at most count bytes into the start of the array and returns how many arrived, or -1 at
	 * end of stream.
	 */
	public static int readBytesPartial(DataInputStream in, byte[] bytes, int count) throws IOException {
		if (in == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		if (bytes == null) throw new IllegalArgumentException("Parameter 2 must not be null");
		return in.read(bytes, 0, count);
	}

	public static void writeLong(DataOutputStream out, long l) throws IOException {
		if (out == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		out.writeLong(l);
	}

	public static long readLong(DataInputStream in) throws IOException {
		if (in == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		return in.readLong();
	}

	/**
	 * Null is sent as length -1. writeString only emits non-negative lengths, so the two forms
	 * never collide.
	 */
	public static void writeNullableString(DataOutputStream out, String s) throws IOException {
		if (out == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		if (s == null) {
			writeInt(out, -1);
		} else {
			writeString(out, s);
		}
	}

	/**
	 * The length prefix counts UTF-8 bytes, not chars: "é" is written as length 2 followed by its
	 * 2 bytes.
	 */
	public static void writeString(DataOutputStream out, String s) throws IOException {
		if (out == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		if (s == null) throw new IllegalArgumentException("Parameter 2 must not be null");
		byte[] bytes = Strings.toUtf8Bytes(s);
		writeInt(out, bytes.length);
		for (byte b : bytes) {
			out.writeByte(b);
		}
	}

	/**
	 * Accepts -1 as null and rejects every other negative length. A truncated stream makes
	 * readByte throw EOFException partway through the loop.
	 */
	public static String readNullableString(DataInputStream in) throws IOException {
		if (in == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		int length = readInt(in);
		if (length == -1) {
			return null;
		}
		if (length < 0) {
			throw new CleanupException(ProtocolConstants.MSG_RESPONSE_INCORRECT, "Negative string length: " + length);
		}
		byte[] bytes;
		// A huge declared length, such as 2000000000, would fail allocation; the OutOfMemoryError
		// is turned into a protocol error instead of escaping.
		try {
			bytes = new byte[length];
		} catch (OutOfMemoryError e) {
			throw new CleanupException(ProtocolConstants.MSG_RESPONSE_INCORRECT, "Cannot allocate " + length + " bytes");
		}
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = in.readByte();
		}
		return Strings.fromUtf8Bytes(bytes);
	}

	/**
	 * Same encoding as readNullableString, but a null marker here counts as malformed data.
	 */
	public static String readString(DataInputStream in) throws IOException {
		if (in == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		String s = readNullableString(in);
		if (s == null) {
			throw new CleanupException(ProtocolConstants.MSG_RESPONSE_INCORRECT, "Unexpected null string");
		}
		if (s == null) throw new IllegalStateException("Method must not return null");
		return s;
	}

	public static void flush(DataOutputStream out) throws IOException {
		if (out == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		out.flush();
	}
}

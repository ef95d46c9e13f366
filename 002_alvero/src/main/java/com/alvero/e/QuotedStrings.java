/*
 * Encodes a string that contains characters outside a small safe set as a fixed prefix followed by
 * two hex digits per UTF-8 byte, and decodes such text back. quote leaves safe strings unchanged,
 * as decided by needsQuoting. unquote returns its input unchanged when the prefix is missing, the
 * hex part has odd length or a digit is not hex.
 */
package com.alvero.e;

import com.alvero.util.Strings;

import java.io.File;

public final class QuotedStrings {
	
	public static String unquote(String s) {
		if (s == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		String prefix = "YJPQUOTED";
		if (!s.startsWith("YJPQUOTED")) {
			return s;
		}
		String encoded = s.substring("YJPQUOTED".length());
		// Each byte needs a pair of digits, so an odd count cannot be valid encoded text.
		if (encoded.length() % 2 != 0) {
			return s;
		}
		byte[] bytes = new byte[encoded.length() / 2];
		for (int i = 0; i < encoded.length() / 2; i++) {
			int high = hexDigitValue(encoded.charAt(i * 2));
			int low = hexDigitValue(encoded.charAt(i * 2 + 1));
			if (high == -1 || low == -1) {
				return s;
			}
			// The high digit is weighted by 16: "c3" gives 12 × 16 + 3 = 195, stored as the byte
			// -61.
			bytes[i] = (byte) (high * 16 + low);
		}
		String result = Strings.fromUtf8Bytes(bytes);
		if (result == null) throw new IllegalStateException("Method must not return null");
		return result;
	}

	/**
	 * Accepts both letter cases, so upper-case hex decodes even though quote writes lower case; -1
	 * marks a non-hex character.
	 */
	private static int hexDigitValue(char c) {
		if (c >= '0' && c <= '9') {
			return c - '0';
		}
		if (c >= 'a' && c <= 'f') {
			return c - 'a' + 10;
		}
		if (c >= 'A' && c <= 'F') {
			return c - 'A' + 10;
		}
		return -1;
	}

	public static String quote(String s) {
		if (s == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		if (!needsQuoting(s)) {
			return s;
		}
		// prefix followed by two lowercase hex digits per encoded byte
		StringBuilder builder = new StringBuilder();
		byte[] bytes = Strings.toUtf8Bytes(s);
		builder.append("YJPQUOTED");
		for (byte b : bytes) {
			// Masking gives 0–255 instead of a negative value; byte -61 becomes "c3", while byte
			// 10 becomes "a" and is padded to "0a".
			String hex = Integer.toString(b & 0xFF, 16);
			if (hex.length() == 1) {
				builder.append('0');
			}
			builder.append(hex);
		}
		return builder.toString();
	}

	public static String quotePath(File path) {
		if (path == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		String quoted = quote(path.getAbsolutePath());
		if (quoted == null) throw new IllegalStateException("Method must not return null");
		return quoted;
	}

	/**
	 * Safe characters are ASCII letters, digits, '.', '/', '-' and '_'; an empty string needs no
	 * quoting.
	 */
	public static boolean needsQuoting(String s) {
		if (s == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c != '.' && c != '/' && c != '-' && c != '_' && (c < 'a' || c > 'z') && (c < 'A' || c > 'Z') && (c < '0' || c > '9')) {
				return true;
			}
		}
		return false;
	}
}

/*
 * Encodes any string into a token of letters, digits and . / - _ only, and decodes it back. quote
 * leaves such strings alone and otherwise writes a fixed prefix followed by two lowercase hex
 * digits per UTF-8 byte; unquote reverses that and returns its input unchanged when the prefix is
 * missing or the hex is malformed.
 */
package com.alvero.files;

import com.alvero.util.Strings;
import java.io.File;

import org.jetbrains.annotations.NotNull;

public final class Quoting {
    @NotNull
    public static String unquote(@NotNull String value) {
        String result;
        decode:
        {
            if (value.startsWith("YJPQUOTED")) {
                String s = value.substring("YJPQUOTED".length());
                // Odd-length hex or any non-hex char means the input is returned as is.
                if (s.length() % 2 == 0) {
                    byte[] bytes = new byte[s.length() / 2];

                    for(int i = 0; i < s.length() / 2; ++i) {
                        int v1 = hexDigit(s.charAt(i * 2));
                        int v2 = hexDigit(s.charAt(i * 2 + 1));
                        if (v1 != -1 && v2 != -1) {
                            bytes[i] = (byte)(v1 * 16 + v2);
                        } else {
                            result = value;
                            break decode;
                        }
                    }

                    result = Strings.fromUtf8Bytes(bytes);
                    break decode;
                }

                return value;
            }

            result = value;
        }

        return result;
    }

   private static int hexDigit(char c) {
      if (c >= '0' && c <= '9') {
         return c - '0';
      } else if (c >= 'a' && c <= 'f') {
         return c - 'a' + 10;
      } else {
         return c >= 'A' && c <= 'F' ? c - 'A' + 10 : -1;
      }
   }

   public static String quote(@NotNull String value) {
      if (!needsQuoting(value)) {
         return value;
      } else {
         StringBuilder sb = new StringBuilder();
         byte[] bytes = Strings.toUtf8Bytes(value);
         sb.append("YJPQUOTED");

         for (byte b : bytes) {
            // Masking with 255 turns a signed byte into 0..255, and the zero pad keeps two digits
            // per byte, which unquote relies on; "a b" becomes the prefix followed by 612062.
            String hex = Integer.toString(b & 255, 16);
            if (hex.length() == 1) {
               sb.append('0');
            }

            sb.append(hex);
         }

         return sb.toString();
      }
   }

   @NotNull
   public static String quotePath(@NotNull File file) {
      // The absolute path makes the token independent of the working directory.
      return quote(file.getAbsolutePath());
   }

   public static boolean needsQuoting(@NotNull String value) {
      for(int i = 0; i < value.length(); ++i) {
         char c = value.charAt(i);
         // Returns true at the first char outside that set; the empty string needs no quoting.
         if (c != '.' && c != '/' && c != '-' && c != '_' && (c < 'a' || c > 'z') && (c < 'A' || c > 'Z') && (c < '0' || c > '9')) {
            return true;
         }
      }

      return false;
   }

}

/*
 * Translates a glob into Java regex text and compiles it to a reusable Matcher. toRegex makes one
 * pass over the glob: letters and digits become literal, case-folded or camel-case pieces
 * depending on the flags, '*' becomes .*, and other chars are escaped. compileGlob either passes a
 * pattern starting with '=' through as raw regex or appends '*' so the glob matches as a prefix.
 */
package com.alvero.files;

import com.alvero.util.Strings;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

public class GlobRegex {
   /**
    * Read once per toRegex call; when true, the gap allowed before each camel-case capital also
    * admits dots.
    */
   public static boolean includeDots = false;
   @NotNull
   public static final String REGEX_SPECIAL_CHARS = ".[](){}$^+-|!?\\";

   private static String escapeChar(char c) {
      StringBuilder buf = new StringBuilder();
      if (REGEX_SPECIAL_CHARS.indexOf(c) != -1) {
         buf.append('\\').append(c);
      } else if (Character.isLetterOrDigit(c)) {
         buf.append(c);
      } else {
         buf.append("\\u").append(Strings.toLowerHexString(c, 4));
      }

      return buf.toString();
   }

   /**
    * Empty input gives true; for example NPE* gives true, while Npe and A*B give false.
    */
   private static boolean isUpperCaseWord(@NotNull String glob) {
      for(int i = 0; i < glob.length(); ++i) {
         char c = glob.charAt(i);
         if ((!Character.isLetter(c) || !Character.isUpperCase(c)) && (c != '*' || i != glob.length() - 1)) {
            return false;
         }
      }

      return true;
   }

   @NotNull
   public static String toRegex(@NotNull String glob, boolean caseSensitive, boolean camelCase) {
      boolean withDots = includeDots;
      StringBuilder pattern = new StringBuilder();
      boolean allCapitals = isUpperCaseWord(glob);
      boolean wordStart = false;
      boolean justAddedCapitals = false;
      int capitals = 0;

      for(int i = 0; i < glob.length(); ++i) {
         char c = glob.charAt(i);
         if (Character.isLetterOrDigit(c)) {
            justAddedCapitals = false;
            wordStart = false;
            if (caseSensitive) {
               pattern.append(c);
            } else if (!camelCase) {
               pattern.append('[');
               char lo = Character.toLowerCase(c);
               char up = Character.toUpperCase(c);
               if (lo != up) {
                  pattern.append(lo).append(up);
               } else {
                  pattern.append(c);
               }

               pattern.append(']');
            } else if (Character.isUpperCase(c)) {
               // For example Fb gives (F|f)[bB], while all-capital NPE gives
               // N[a-zA-Z0-9\$_]*P[a-zA-Z0-9\$_]*E, letting each capital start a later word.
               if (!allCapitals) {
                  pattern.append('(');
               }

               if (i > 0) {
                  if (withDots) {
                     pattern.append("[a-zA-Z0-9\\.\\$_]*");
                  } else {
                     pattern.append("[a-zA-Z0-9\\$_]*");
                  }
               }

               pattern.append(c);
               if (!allCapitals) {
                  pattern.append('|');
                  pattern.append(Character.toLowerCase(c));
                  pattern.append(')');
               }

               justAddedCapitals = true;
               // too many capitals: match the rest with a wildcard
               if (capitals++ > 10) {
                  pattern.append(".*");
                  return pattern.toString();
               }
            } else if (Character.isLowerCase(c)) {
               pattern.append('[').append(c).append(Character.toUpperCase(c)).append(']');
            } else {
               pattern.append(c);
            }
         } else if (c == '*') {
            // wordStart stays true until a letter, digit or other char follows, so a run of '*'
            // adds only one .*.
            if (!wordStart) {
               wordStart = true;
               pattern.append(".*");
            }
         } else {
            wordStart = false;
            pattern.append(escapeChar(c));
         }
      }

      // Lets a final capital run on into lowercase letters or digits when the glob ends in '*' or
      // a space; NPE* thus ends with .*[a-z0-9]*.
      if ((glob.endsWith(" ") || wordStart) && justAddedCapitals) {
         pattern.append("[a-z0-9]*");
      }

      return pattern.toString();
   }

   /**
    * The Matcher is bound to empty input, so callers reset it with the text to test.
    */
   public static Matcher compile(@NotNull String regexp) {
      // With DOTALL, . also matches line breaks.
      return Pattern.compile(regexp, Pattern.DOTALL).matcher("");
   }

   @NotNull
   public static Matcher compileGlob(@NotNull String pattern, boolean caseSensitive, boolean tryCamelCaseAsWell) {
      if (pattern.startsWith("=")) {
         // A leading '=' marks a raw regex.
         return Pattern.compile(pattern.substring(1), Pattern.DOTALL | (caseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE)).matcher("");
      } else {
         // The appended '*' turns the glob into a prefix match; case folding happens inside the
         // regex text rather than through flags, and camel-case mode applies only when
         // caseSensitive is false.
         return compile(toRegex(Strings.ensureEndsWith(pattern, '*'), caseSensitive, tryCamelCaseAsWell));
      }
   }

   @NotNull
   public static Matcher compileAuto(@NotNull String pattern) {
      return compileGlob(pattern, false, true);
   }

   @NotNull
   public static Matcher compileExact(@NotNull String pattern) {
      // Unlike compileGlob, no '*' is appended and a leading '=' is escaped like any other char.
      return compile(toRegex(pattern, true, false));
   }

   @NotNull
   public static Matcher compileCamelCase(@NotNull String pattern) {
      return compile(toRegex(pattern, false, true));
   }
}

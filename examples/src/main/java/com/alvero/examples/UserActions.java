package com.alvero.examples;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/** The user's actions: one a line of standard input, until it ends or an action ends the IDE. */
final class UserActions {
  interface Ide {
    /** Does one action; false when the IDE exits. */
    boolean handle(String line) throws Exception;
  }

  static void run(Ide ide) throws Exception {
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    boolean running = true;
    // The loop stops at the end of input, or right after an action returns false, before another
    // line is read.
    for (String line; running && (line = in.readLine()) != null; ) {
      // Blank lines and lines starting with '#' are skipped without being echoed.
      if (line.isBlank() || line.startsWith("#")) {
        continue;
      }
      System.out.println("> " + line);
      running = ide.handle(line);
    }
  }
}

/*
 * Shared constants for the protocol: user-facing error texts, the header result codes, numeric
 * codes, plugin message types, a command name and a status string. The result codes are the header
 * types that PacketStreams writes and reads. RESULT_FAILURE tells readPacketType that an error
 * string follows, and RESULT_SUCCESS is the plain success header. describeUnknownCommand formats
 * the text used for an unrecognized command name.
 */
package com.alvero.protocol;

import org.jetbrains.annotations.NotNull;

public final class ProtocolConstants {

  // Common messages
  @NotNull
  public static final String MSG_AGENT_INCOMPATIBLE = "Communication with the profiled application failed.\n" +
                                                      "The profiled application has been started with profiler agent\n" +
                                                      "incompatible with the current version of the profiler.";

  @NotNull
  public static final String MSG_PLUGIN_INCOMPATIBLE = "Communication with the plugin failed.\n" +
                                                     "Possible reason: the plugin is incompatible with the current version of the profiler.\n" +
                                                     "Re-run IDE integration wizard from the profiler Welcome screen to ensure the latest plugin is installed.";

  @NotNull
  public static final String MSG_AGENT_INCORRECT_DATA = "Communication with the profiled application failed.\n" +
                                                        "The agent has returned incorrect data.";
  /**
   * Used as the command text for every malformed-data CleanupException thrown by PacketStreams.
   */
  @NotNull
  public static final String MSG_RESPONSE_INCORRECT_DATA = "Communication failed.\nThe response contains incorrect data.";

  /**
   * Header type 0, after which readPacketType reads an error string and throws instead of
   * returning.
   */
  public static final int RESULT_FAILURE = 0;

  /**
   * Header type 1, written by writeHeader and required by expectProtocolVersion.
   */
  public static final int RESULT_SUCCESS = 1;
  public static final int CODE_100000 = 100000;
  public static final int CODE_100106 = 100106;
  public static final int CODE_100200 = 100200;
  public static final int CODE_100301 = 100301;
  public static final int CODE_100400 = 100400;
  public static final int CODE_100500 = 100500;
  public static final int CODE_100600 = 100600;
  public static final int CODE_101000 = 101000;
  public static final int CODE_101001 = 101001;

  public static final int CODE_131072 = 131072;
  public static final int CODE_65536 = 65536;


  public static final int CODE_101300 = 101300;
  public static final int CODE_101700 = 101700;
  public static final int CODE_102301 = 102301;
  public static final int CODE_102400 = 102400;
  public static final int CODE_102600 = 102600;
  public static final int CODE_102700 = 102700;
  public static final int CODE_103300 = 103300;
  public static final int CODE_103400 = 103400;
  public static final int CODE_103501 = 103501;
  public static final int CODE_103600 = 103600;
  public static final int CODE_103700 = 103700;
  public static final int CODE_103800 = 103800;
  public static final int CODE_103900 = 103900;
  public static final int CODE_104006 = 104006;
  public static final int CODE_104103 = 104103;
  public static final int CODE_104200 = 104200;
  public static final int CODE_104300 = 104300;
  public static final int CODE_104400 = 104400;
  public static final int CODE_104500 = 104500;
  public static final int CODE_104600 = 104600;
  public static final int CODE_104700 = 104700;
  public static final int CODE_104800 = 104800;
  public static final int CODE_104900 = 104900;
  public static final int CODE_105000 = 105000;
  public static final int CODE_105203 = 105203;
  public static final int CODE_105300 = 105300;
  public static final int CODE_105400 = 105400;
  public static final int CODE_105500 = 105500;
  public static final int CODE_105601 = 105601;
  public static final int CODE_105700 = 105700;
  public static final int CODE_105800 = 105800;
  public static final int CODE_105900 = 105900;
  public static final int CODE_106000 = 106000;

  /**
   * Each _REPLY value is its request value plus one, for example 33000 and 33001, and 31002 has no
   * reply constant of its own.
   */
  public static final int PLUGIN_HANDSHAKE = 30000;
  public static final int PLUGIN_HANDSHAKE_REPLY = 30001;
  public static final int PLUGIN_OPEN_CLASS = 31000;
  public static final int PLUGIN_OPEN_CLASS_WITH_SOURCE = 31002;
  public static final int PLUGIN_OPEN_CLASS_REPLY = 31001;

  public static final int PLUGIN_OPEN_LINE = 33000;
  public static final int PLUGIN_OPEN_LINE_REPLY = 33001;
  public static final int PLUGIN_COMMAND = 34000;
  public static final int PLUGIN_COMMAND_REPLY = 34001;

  public static final String SET_IDE_PROJECT_NAME_COMMAND = "set_ide_project_name";
  

  // Common
  public static final String STATUS_OK = "OK";

  // Helpful functions
  @NotNull
  public static String describeUnknownCommand(@NotNull String command) {
    // The raw command is appended after the prefix, so "foo" yields "Unknown command: foo".
    return "Unknown command: " + command;
  }

}

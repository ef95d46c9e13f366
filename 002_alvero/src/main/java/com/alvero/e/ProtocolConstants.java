/*
 * Holds the shared constants of the packet protocol. These are user-facing error texts passed to
 * CleanupException, the two result codes used as header packet types, the request packet type
 * numbers, two size limits, and the plugin's packet types and command strings. PacketStreams reads
 * RESULT_FAILURE, RESULT_SUCCESS, MSG_PROFILED_APP_FAILED and MSG_RESPONSE_INCORRECT, so changing
 * any of these values changes what goes on the wire or what users see. Both peers must agree on
 * every packet number.
 */
package com.alvero.e;

public final class ProtocolConstants {
	
	/**
	 * Reported by PacketStreams.checkDefaultHeader when a reply is not a success header.
	 */
	public static final String MSG_PROFILED_APP_FAILED = "Communication with the profiled application failed.\n" + "The profiled application has been started with profiler agent\n" + "incompatible with the current version of the profiler.";

	public static final String MSG_PLUGIN_FAILED = "Communication with the plugin failed.\n" + "Possible reason: the plugin is incompatible with the current version of the profiler.\n" + "Re-run IDE integration wizard from the profiler Welcome screen to ensure the latest plugin is installed.";

	public static final String MSG_AGENT_INCORRECT_DATA = "Communication with the profiled application failed.\n" + "The agent has returned incorrect data.";

	/**
	 * Used by PacketStreams for negative counts, negative or unallocatable string lengths and
	 * unexpected null strings.
	 */
	public static final String MSG_RESPONSE_INCORRECT = "Communication failed.\n" + "The response contains incorrect data.";

	/**
	 * As a header packet type, this tells readHeader that a single error-message string follows
	 * instead of a normal payload.
	 */
	public static final int RESULT_FAILURE = 0;

	/**
	 * The packet type written by writeDefaultHeader and required by checkDefaultHeader.
	 */
	public static final int RESULT_SUCCESS = 1;

	/**
	 * Request packet types are sent as the int that follows the magic in each header, so their
	 * values must stay unique and match on both peers.
	 */
	public static final int PACKET_START_SESSION = 100000;

	public static final int PACKET_GET_STATUS = 100106;

	public static final int PACKET_SET_OPTIONS = 100200;

	public static final int PACKET_RUN_GC = 100301;

	public static final int PACKET_TAKE_SNAPSHOT = 100400;

	public static final int PACKET_STOP_AGENT = 100500;

	public static final int PACKET_PING = 100600;

	public static final int PACKET_ATTACH = 101000;

	public static final int PACKET_DETACH = 101001;

	/**
	 * 131072 bytes is 128 × 1024, twice BUFFER_SIZE.
	 */
	public static final int MAX_PAYLOAD_SIZE = 131072;

	/**
	 * 65536 bytes is 64 × 1024.
	 */
	public static final int BUFFER_SIZE = 65536;

	public static final int PACKET_LOAD_PROBES = 101300;

	public static final int PACKET_SAVE_SNAPSHOT = 101700;

	public static final int PACKET_EXPORT_DATA = 102301;

	public static final int PACKET_CONFIGURE = 102400;

	public static final int PACKET_REPORT = 102600;

	public static final int PACKET_FILTER = 102700;

	public static final int PACKET_MONITOR = 103300;

	public static final int PACKET_ALLOCATION = 103400;

	public static final int PACKET_LOCK_PROFILE = 103501;

	public static final int PACKET_THREAD_DUMP = 103600;

	public static final int PACKET_CPU_SAMPLE = 103700;

	public static final int PACKET_HEAP_DUMP = 103800;

	public static final int PACKET_CLASS_STATS = 103900;

	public static final int PACKET_METHOD_TRACE = 104006;

	public static final int PACKET_IO_TRACE = 104103;

	public static final int PACKET_NETWORK_TRACE = 104200;

	public static final int PACKET_PROBE_STATUS = 104300;

	public static final int PACKET_SNAPSHOT_LIST = 104400;

	public static final int PACKET_ERROR_LOG = 104500;

	public static final int PACKET_EVENT_STREAM = 104600;

	public static final int PACKET_TIMER = 104700;

	public static final int PACKET_COUNTER = 104800;

	public static final int PACKET_GAUGE = 104900;

	public static final int PACKET_HISTOGRAM = 105000;

	public static final int PACKET_BUFFER_FLUSH = 105203;

	public static final int PACKET_SESSION_INFO = 105300;

	public static final int PACKET_SESSION_CONTROL = 105400;

	public static final int PACKET_PROPERTY_SET = 105500;

	public static final int PACKET_MODULE_LIST = 105601;

	public static final int PACKET_MODULE_LOAD = 105700;

	public static final int PACKET_MODULE_UNLOAD = 105800;

	public static final int PACKET_HOOK_INSTALL = 105900;

	public static final int PACKET_HOOK_REMOVE = 106000;

	/**
	 * The plugin's packet types lie in the 30000 range, apart from the 100000-and-up range used by
	 * the other packet types.
	 */
	public static final int PLUGIN_HANDSHAKE = 30000;

	/**
	 * The handshake, open-class, open-line and command requests each have a reply type one higher
	 * than the request.
	 */
	public static final int PLUGIN_HANDSHAKE_REPLY = 30001;

	public static final int PLUGIN_OPEN_CLASS = 31000;

	public static final int PLUGIN_OPEN_CLASS_WITH_SOURCE = 31002;

	public static final int PLUGIN_OPEN_CLASS_REPLY = 31001;

	public static final int PLUGIN_OPEN_LINE = 33000;

	public static final int PLUGIN_OPEN_LINE_REPLY = 33001;

	public static final int PLUGIN_COMMAND = 34000;

	public static final int PLUGIN_COMMAND_REPLY = 34001;

	public static final String CMD_SET_IDE_PROJECT_NAME = "set_ide_project_name";

	/**
	 * A string result, distinct from the int RESULT_SUCCESS used in packet headers.
	 */
	public static final String RESULT_OK = "OK";

	/**
	 * Builds the reply text for a command name it does not handle, for example "Unknown command:
	 * foo".
	 */
	public static String describeUnknownCommand(String commandName) {
		if (commandName == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		String s = "Unknown command: " + commandName;
		if (s == null) throw new IllegalStateException("Method must not return null");
		return s;
	}
}

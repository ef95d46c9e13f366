/*
 * Gathers process-wide constants computed once at class load: mode switches from system
 * properties, the home, snapshot and settings locations, platform capability flags, OS and
 * architecture flags, the Java version, and fixed product strings, ports, snapshot bit flags and
 * keys. The static block runs from top to bottom, and a final field cannot be read before it is
 * assigned. So the home is resolved first, then the paths derived from it, then the platform flags
 * that later values depend on. snapshotDir is the only public field that is not final.
 */
package com.alvero;

import com.alvero.files.PlatformCapabilities;
import com.alvero.files.SystemProps;
import com.alvero.util.Strings;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public final class Config {
  /**
   * Each switch is on only for the exact lowercase string "true". An unset property yields "" and
   * so false, and so does "TRUE".
   */
  public static final boolean CLR_MODE = "true".equals(System.getProperty("yk.clr", ""));
  public static final boolean YM_MODE = "true".equals(System.getProperty("yk.ym", ""));
  /**
   * Derived rather than read: true exactly when neither of the two properties above is set to
   * "true".
   */
  public static final boolean STANDALONE_MODE = !CLR_MODE && !YM_MODE;
  public static final boolean EAP_MODE = "true".equals(System.getProperty("yk.eap", ""));

  public static final String SNAPSHOT_EXT = ".snapshot";
  public static final String HPROF_EXT = ".hprof";
  public static final String INDEX_EXT = ".index";
  public static final String LOG_EXT = ".log";

  public static final File DEFAULT_HOME_DIR = new File(SystemProps.USER_HOME.value());
  /**
   * Taken from the ALVERO_HOME environment variable when that is non-empty, otherwise from the
   * user home, in which case it names the same path as DEFAULT_HOME_DIR.
   */
  public static final File ALVERO_HOME;

  /**
   * Set only when the environment variable supplied the home. It keeps snapshots under the home
   * even if that directory is missing or not writable.
   */
  private static boolean homeFromEnv;

  /**
   * Not final, so code elsewhere may point it at another directory after class load; the static
   * block only gives its starting value.
   */
  public static File snapshotDir;

  public static final File settingsDir;
  public static final File configDir;
  public static final File tracingFile;
  public static final File samplingFile;
  public static final File snapshotDirFile;
  public static final File deadlockIgnoreFile;

  public static final File repositoriesDir;

  @NotNull
public static final String OS_NAME;
public static final boolean SUPPORTS_ATTACH;

public static final boolean SUPPORTS_HEAP_DUMP;

public static final boolean SUPPORTS_SAMPLING;

public static final boolean SUPPORTS_TRACING;

public static final boolean SUPPORTS_CPU;

public static final boolean SUPPORTS_MEMORY;

public static final boolean IS_WINDOWS;

/**
 * No 32/64-bit agent choice is offered on macOS.
 */
public static final boolean NO_BITNESS_CHOICE = ProfilerConfig.isMacOs;

@NotNull
public static final String OS_ARCH;

public static final boolean IS_AMD64;

public static final boolean IS_X86;

public static final boolean IS_X86_FAMILY;

public static final boolean IS_ARM;

public static final boolean IS_AARCH64;

public static final boolean IS_PPC64LE;

public static final boolean IS_PPC;

@NotNull
public static final String JAVA_VERSION;

public static final int JAVA_MAJOR_VERSION;

public static final String LINE_SEPARATOR;

public static final String PRODUCT_NAME = "Sample Analyzer";

public static final String PRODUCT_VERSION_BUILD = "Sample Analyzer 2020.7-b376";

public static final String PRODUCT_VERSION = "Sample Analyzer 2020.7";

public static final String PRODUCT_TITLE = "Sample Analyzer 2020.7-b376";

public static final String ERROR_TITLE = "Error - Sample Analyzer 2020.7-b376";

public static final String WARNING_TITLE = "Warning - Sample Analyzer 2020.7-b376";

public static final String INTERNAL_ERROR_TITLE = "Internal Error - Sample Analyzer 2020.7-b376";

public static final int PORT_MIN = 10001;

public static final int PORT_MAX = 10010;

/**
 * Built from the two bounds, giving "10001-10010". Changing either bound changes this text as
 * well.
 */
public static final String PORT_RANGE = PORT_MIN + "-" + PORT_MAX;

public static final String MARKER = "$$YJP$$";

public static final String BUILD_STAMP = "202008311416";

public static final int PROTOCOL_DATE = 20190410;

/**
 * The snapshot content flags use distinct bits, so they combine with OR and are tested with AND.
 * For example, heap plus CPU gives 0x1 | 0x8 = 0x9.
 */
public static final long SNAPSHOT_WITH_HEAP = 0x1;

public static final long SNAPSHOT_WITH_CPU = 0x8;

public static final long SNAPSHOT_HPROF = 0x10;

public static final long SNAPSHOT_WITH_ALLOCATIONS = 0x20;

public static final long SNAPSHOT_WITH_MONITORS = 0x200;

public static final long SNAPSHOT_WITH_OBJECTS = 0x1000;

public static final long SNAPSHOT_WITH_LOCKS = 0x2000;

public static final long SNAPSHOT_WITH_GC = 0x4000;

public static final long SNAPSHOT_WITH_SAMPLES = 0x8000;

public static final int SAMPLING_MODE = 0x1;

public static final int NO_MODE = 0;

public static final int TRACING_MODE = 1;

public static final int HEAP_MODE = 2;

public static final int ALLOCATION_MODE = 3;

public static final int MONITOR_MODE = 4;

public static final int CPU_MODE = 5;

public static final String UPTIME_NS_KEY = "uptime_ns";

public static final String UPTIME_END_KEY = UPTIME_NS_KEY + ".end";

public static final String EXCEPTION_KEY = "exception_str";

public static final String THREAD_KEY = "thread";

public static final String FRAME_KEY = "frame";

public static final String RESOURCE_OBJECT_ID_KEY = "resource_object_id";

public static final String CLASS_KEY = "Class";

public static final int DEFAULT_DEPTH = 20;

public static final int MAX_DEPTH = 32;

public static final int MAX_STRING_LENGTH = 128;

public static final long NANOS_PER_SECOND = 1000000000L;

/**
 * Integer division gives 1000000000 / 1000 = 1000000 nanoseconds per millisecond.
 */
public static final long NANOS_PER_MILLI = NANOS_PER_SECOND / 1000L;

public static final long MILLIS_PER_SECOND = 1000L;

public static final long PERCENT_SCALE = 100L;

public static final int ONE_MEGABYTE = 1024 * 1024;

public static final boolean DEFAULT_ENABLED = true;

public static final int ZERO_VALUE = 0;

public static final int INVALID_ID = -2;

public static final int UNKNOWN_ID = -1;

public static final int DEFAULT_VALUE = 0;

public static final int ONE_VALUE = 1;

public static final float SAMPLING_RATIO = 0.03f;

public static final String ALL_KEYWORD = "all";

public static final String LOCAL_HOST = "localhost";

public static final boolean IS_IBM_OR_J9;

public static final int DEFAULT_TIMEOUT = 14;

static {
  String home = null;
  try {
    // Any Throwable from the environment lookup, such as a security refusal, leaves home null, so
    // the user home is used instead.
    home = System.getenv("ALVERO_HOME");
  } catch (final Throwable ignored) {}
  // Null and empty both count as unset, so an empty variable behaves like an absent one.
  if (Strings.isNullOrEmpty(home)) {
    home = SystemProps.USER_HOME.value();
  } else {
    homeFromEnv = true;
  }
  ALVERO_HOME = new File(home);

  // IS_WINDOWS is assigned further below, so the capability it is read from is asked here
  if (PlatformCapabilities.getInstance().isWindows() || homeFromEnv ||
      (ALVERO_HOME.isDirectory() && ALVERO_HOME.canWrite())) {
    snapshotDir = new File(ALVERO_HOME, "Snapshots");
  } else {
    snapshotDir = new File("/tmp");
  }

  // Every settings file below hangs off settingsDir, so all of them move together with
  // ALVERO_HOME.
  settingsDir = new File(ALVERO_HOME, ".yjp");
  configDir = new File(settingsDir, "config");
  tracingFile = new File(settingsDir, "tracing.txt");
  samplingFile = new File(settingsDir, "sampling.txt");
  snapshotDirFile = new File(settingsDir, "snapshotdir.txt");
  deadlockIgnoreFile = new File(settingsDir, "deadlock_ignore_list.json");

  repositoriesDir = new File(settingsDir, "repositories");

  OS_NAME = SystemProps.OS_NAME.value();

  // Each capability is asked once here and frozen in a final field, so later reads of these flags
  // never query PlatformCapabilities again.
  SUPPORTS_ATTACH = PlatformCapabilities.getInstance().supportsAttach();
  SUPPORTS_HEAP_DUMP = PlatformCapabilities.getInstance().supportsHeapDump();
  SUPPORTS_SAMPLING = PlatformCapabilities.getInstance().supportsSampling();
  SUPPORTS_TRACING = PlatformCapabilities.getInstance().supportsTracing();
  SUPPORTS_CPU = PlatformCapabilities.getInstance().supportsCpu();
  SUPPORTS_MEMORY = PlatformCapabilities.getInstance().supportsMemory();

  IS_WINDOWS = PlatformCapabilities.getInstance().isWindows();

  // A missing architecture property becomes "", so every check below comes out false instead of
  // failing on null.
  OS_ARCH = SystemProps.OS_ARCH.getOrDefault("");

  IS_AMD64 = "amd64".equals(OS_ARCH);

  IS_X86 = "x86".equals(OS_ARCH);

  IS_X86_FAMILY = IS_AMD64 || IS_X86;

  IS_ARM = "arm".equals(OS_ARCH);

  IS_AARCH64 = "aarch64".equals(OS_ARCH);

  // These two use substring matching, so "ppc64le" sets both IS_PPC64LE and IS_PPC. The checks
  // above need an exact match.
  IS_PPC64LE = OS_ARCH.contains("ppc64le");

  IS_PPC = OS_ARCH.contains("ppc");

  JAVA_VERSION = SystemProps.JAVA_VERSION.value();

  JAVA_MAJOR_VERSION = Strings.parseMajorVersion(JAVA_VERSION);

  // Chosen from IS_WINDOWS instead of the line.separator property. It must stay after IS_WINDOWS
  // is assigned, since a blank final cannot be read before that.
  LINE_SEPARATOR = IS_WINDOWS ? "\r\n" : "\n";

  final String vendor = SystemProps.JAVA_VM_VENDOR.getOrDefault("");
  // A substring match on the VM vendor against two names. A missing vendor property gives "", so
  // the result is false.
  IS_IBM_OR_J9 = vendor.contains("IBM") || vendor.contains("OpenJ9");
}
}

/*
 * Builds, once per class load, a fixed set of profiler settings from system properties and the
 * environment: feature switches, the directory tree for snapshots and configuration, operating
 * system and architecture tests, and the Java feature version. Fields that need work to compute
 * are declared without a value and assigned in the static initializer. Its order matters because
 * each path is built on yjpHome and each OS test on osName. The rest are compile-time constants
 * that other code reads by name: file suffixes, property keys, snapshot content bits, profiling
 * modes, buffer sizes and time units.
 */
package com.alvero;

import com.alvero.util.Strings;

import java.io.File;

public final class ProfilerConfig {

    /**
     * Each switch is true only when its system property is exactly the lowercase string true. A
     * missing property falls back to the empty string and reads as false, and values such as TRUE
     * or 1 also read as false.
     */
    public static final boolean clrEnabled = "true".equals(System.getProperty("yk.clr", ""));
    public static final boolean ymEnabled = "true".equals(System.getProperty("yk.ym", ""));
    /**
     * True only when neither clrEnabled nor ymEnabled is set; eapEnabled has no effect on it.
     */
    public static final boolean standaloneMode = !clrEnabled && !ymEnabled;

    public static final boolean eapEnabled = "true".equals(System.getProperty("yk.eap", ""));

    public static final String snapshotSuffix = ".snapshot";
    public static final String hprofSuffix = ".hprof";
    public static final String indexSuffix = ".index";
    public static final String logSuffix = ".log";

    /**
     * Always taken from user.home, unlike yjpHome below, which ALVERO_HOME can override, so the
     * two can point at different directories.
     */
    public static final File userHome = new File(System.getProperty("user.home"));

    /**
     * These blank finals get their single assignment in the static block below. A new one must be
     * assigned there on every path or the class will not compile.
     */
    public static final File yjpHome;
    public static final File snapshotsDir;
    public static final File yjpConfigDir;
    public static final File configDir;
    public static final File tracingFile;
    public static final File samplingFile;
    public static final File snapshotDirFile;
    public static final File repositoriesDir;
    public static final String osName;
    public static final boolean isWindows;
    public static final boolean isLinux;
    public static final boolean isSunOs;
    public static final boolean isMacOs;
    public static final boolean isFreeBsd;
    public static final boolean isHpUx;
    public static final boolean isAix;
    public static final String osArch;
    public static final boolean isAmd64;
    public static final boolean isArm;
    public static final boolean isAarch64;
    public static final boolean isPpc64le;
    public static final boolean isPpc;
    public static final String javaVersion;
    public static final int javaFeatureVersion;
    public static final boolean isJava8;
    public static final boolean isJava9OrLater;
    public static final boolean isJava10OrLater;
    public static final String lineSeparator;
    public static final String javaVersionKey = "java.version";
    public static final String javaVendorKey = "java.vendor";
    public static final String productName = "AlveRo Java Profiler";
    public static final String productVersionFull = "AlveRo Java Profiler 2019.8-b142";
    public static final String productVersionShort = "AlveRo Java Profiler 2019.8";
    public static final String productVersionBuild = "AlveRo Java Profiler 2019.8-b142";
    /**
     * The three dialog titles share productVersionBuild, so changing that constant changes all of
     * them.
     */
    public static final String errorTitle = "Error - " + productVersionBuild;
    public static final String warningTitle = "Warning - " + productVersionBuild;
    public static final String internalErrorTitle = "Internal Error - " + productVersionBuild;
    /**
     * Ten ports, 10001 through 10010 inclusive. portRange spells the same bounds as text and must
     * be kept in step with portMin and portMax by hand.
     */
    public static final int portMin = 10001;
    public static final int portMax = 10010;
    public static final String portRange = "10001-10010";
    public static final String marker = "$$YJP$$";
    public static final String buildDate = "202007211213";
    public static final String vmNameKey = "java.vm.name";
    public static final String vmVersionKey = "java.vm.version";
    public static final String vmVendorKey = "java.vm.vendor";
    public static final String inputArgumentsKey = "yjp.input.arguments";
    public static final String classPathKey = "java.class.path";
    public static final String libraryPathKey = "java.library.path";
    public static final String bootClassPathKey = "yjp.boot.class.path";
    public static final String clrVersionKey = "yjp.clr.version";
    public static final String silverlightVersionKey = "yjp.silverlight.version";
    public static final String commandLineKey = "yjp.command.line";
    public static final String osNameKey = "os.name";
    public static final String osNameYjpKey = "os.name.yjp";
    public static final String osArchKey = "os.arch";
    public static final String osVersionKey = "os.version";
    public static final String osVersionYjpKey = "os.version.yjp";
    public static final String vmStartTimeKey = "yjp.vm.starttime";
    public static final String collectorNamePrefix = "collector.name.";
    public static final String memPoolNamePrefix = "mem.pool.name.";
    public static final String memPoolTypePrefix = "mem.pool.type.";
    public static final String memPoolCountKey = "mem.pool.count";
    public static final String telecMemPoolInitPrefix = "telec.mem.pool.init.";
    public static final String telecMemPoolMaxPrefix = "telec.mem.pool.max.";
    public static final int apiVersion = 20190410;
    /**
     * Snapshot content bits are distinct powers of two, so several can be combined with bitwise OR
     * and tested with AND; for example, heap plus CPU is 0x1 | 0x8 = 0x9.
     */
    public static final long snapshotWithHeap = 0x1L;
    public static final long snapshotWithCpu = 0x8L;
    public static final long snapshotHprof = 0x10L;
    public static final long snapshotWithAllocations = 0x20L;
    public static final long snapshotWithMonitors = 0x200L;
    public static final long snapshotWithObjects = 0x1000L;
    public static final long snapshotWithLocks = 0x2000L;
    public static final long snapshotWithGc = 0x4000L;
    public static final long snapshotWithSamples = 0x8000L;
    public static final int samplingMode = 1;
    public static final int limit128 = 128;
    /**
     * Profiling modes are plain integers from 0 to 5 compared by value, not bits, so a variable
     * holds only one of them at a time.
     */
    public static final int noMode = 0;
    public static final int tracingMode = 1;
    public static final int heapMode = 2;
    public static final int allocationMode = 3;
    public static final int monitorMode = 4;
    public static final int cpuMode = 5;
    public static final String uptimeNanosKey = "uptime_ns";
    public static final String uptimeEndKey = "uptime_ns.end";
    public static final String exceptionStringKey = "exception_str";
    public static final String threadKey = "thread";
    public static final String frameKey = "frame";
    public static final String resourceObjectIdKey = "resource_object_id";
    public static final String classKey = "Class";
    public static final int smallBufferSize = 20;
    public static final int mediumBufferSize = 32;
    public static final int largeBufferSize = 128;
    /**
     * These are conversion factors. For example, 2500000000 ns / nanosPerMilli = 2500 ms, and the
     * same value divided by nanosPerSecond gives 2 whole seconds with long division.
     */
    public static final long nanosPerSecond = 1000000000L;
    public static final long nanosPerMilli = 1000000L;
    public static final long unitThousand = 1000L;
    public static final long unitHundred = 100L;
    /**
     * One mebibyte, 1024 * 1024 bytes.
     */
    public static final int megabyte = 1048576;
    public static final boolean enabledByDefault = true;
    public static final boolean cannotDetectBitness;
    public static final int noError = 0;
    public static final int errorNotFound = -2;
    public static final int unknownCode = -1;
    public static final int modeStandard = 0;
    public static final int modeAlternate = 1;
    public static final float samplingRatio = 0.03f;
    public static final String allScope = "all";
    public static final String localHost = "localhost";
    public static final boolean isIbmOrOpenJ9Vm;

    static {
        // The home directory comes from ALVERO_HOME when it is set and not empty, otherwise from
        // user.home. Every path below is derived from it, so changing this one value moves the
        // whole .yjp tree.
        String homePathCandidate = null;
        try {
            // getenv can throw SecurityException when a security manager denies access. Catching
            // Throwable leaves the candidate null, so the user.home fallback below takes over.
            homePathCandidate = System.getenv("ALVERO_HOME");
        } catch (Throwable ex) {
        }

        if (homePathCandidate == null || homePathCandidate.isEmpty()) {
            homePathCandidate = System.getProperty("user.home");
        }
        // No check is made that the directory exists; the File objects here only hold paths.
        yjpHome = new File(homePathCandidate);
        snapshotsDir = new File(yjpHome, "Snapshots");
        yjpConfigDir = new File(yjpHome, ".yjp");
        configDir = new File(yjpConfigDir, "config");
        tracingFile = new File(yjpConfigDir, "tracing.txt");
        samplingFile = new File(yjpConfigDir, "sampling.txt");
        snapshotDirFile = new File(yjpConfigDir, "snapshotdir.txt");
        repositoriesDir = new File(yjpConfigDir, "repositories");
        osName = System.getProperty("os.name");
        // Each OS test lowercases os.name and checks its prefix, so a value like Windows 10
        // matches windows. At most one of these is true for a given name, since none of the
        // prefixes starts another.
        isWindows = osName.toLowerCase().startsWith("windows");
        isLinux = osName.toLowerCase().startsWith("linux");
        isSunOs = osName.toLowerCase().startsWith("sunos");
        isMacOs = osName.toLowerCase().startsWith("mac os x");
        isFreeBsd = osName.toLowerCase().startsWith("freebsd");
        isHpUx = osName.toLowerCase().startsWith("hp-ux");
        isAix = osName.toLowerCase().startsWith("aix");
        // os.arch defaults to the empty string here, which makes every architecture test below
        // false instead of failing.
        osArch = System.getProperty("os.arch", "");
        isAmd64 = "amd64".equals(osArch);
        isArm = "arm".equals(osArch);
        isAarch64 = "aarch64".equals(osArch);
        // These two use contains rather than equals, so isPpc is also true whenever isPpc64le is,
        // for example for ppc64le itself.
        isPpc64le = osArch.contains("ppc64le");
        isPpc = osArch.contains("ppc");
        javaVersion = System.getProperty("java.version");
        // The three Java version tests all derive from this single parsed number; with 11, isJava8
        // is false and both later-or-equal tests are true.
        javaFeatureVersion = Strings.parseMajorVersion(javaVersion);
        isJava8 = javaFeatureVersion == 8;
        isJava9OrLater = javaFeatureVersion >= 9;
        isJava10OrLater = javaFeatureVersion >= 10;
        // The separator is picked from the OS test, not from the line.separator property: \r\n on
        // Windows and \n on every other system.
        lineSeparator = isWindows ? "\r\n" : "\n";
        // True when the OS is detected as Mac OS X, SunOS or HP-UX, and false on all others,
        // including an unrecognized name.
        cannotDetectBitness = isMacOs || isSunOs || isHpUx;
        String vendor = System.getProperty("java.vm.vendor", "");
        // The vendor match is a case-sensitive substring search; a missing java.vm.vendor property
        // becomes empty and gives false.
        isIbmOrOpenJ9Vm = vendor.contains("IBM") || vendor.contains("OpenJ9");
    }
}

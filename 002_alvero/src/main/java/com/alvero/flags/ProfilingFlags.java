package com.alvero.flags;

import java.util.HashMap;

/**
 * Static helpers that decode a profiling state packed into a long bit set. Some tests check a
 * single bit, others compare a masked group to one exact pattern so that combinations in that
 * group can be told apart.
 */
public class ProfilingFlags {

    private static final long privateFlagTwo = 2;
    private static final long privateFlag8192 = 8192;
    private static final long privateFlag16384 = 16384;
    private static final long privateFlag4 = 4;
    private static final long privateFlag8 = 8;
    private static final long privateFlag4096 = 4096;

    public static final long tracingSampledBit = 0x20000;
    public static final long tracingFullBit = 0x40000;
    public static final long noFlags = 0;
    public static final long flag128 = 128;
    public static final long flag256 = 0x100;
    public static final long  flag512 = 0x200;
    public static final long  flag1024 = 0x400;
    public static final long  flag2048 = 0x800;
    public static final long  flag32768 = 0x8000;
    public static final long  flag65536 = 0x10000;
    /**
     * The allocation group is bits 2, 8192 and 16384. Any bit in it means allocation recording is
     * on.
     */
    public static final long  maskAll = privateFlag16384 | privateFlag8192 | privateFlagTwo;
    public static final long  flagTwo = privateFlagTwo;
    public static final long  maskAllocation = privateFlag8192 | privateFlagTwo;
    public static final long  maskAllocationSampled = privateFlag16384 | privateFlagTwo;
    /**
     * The CPU group is bits 4, 8 and 4096. The mode tests below compare the whole group, so extra
     * bits in the group change the result.
     */
    public static final long  maskCpuCallCounting = privateFlag4096 | privateFlag8 | privateFlag4;
    public static final long  flag4 = privateFlag4;
    public static final long flag12 = privateFlag8 | flag4;
    public static final long flag4100 = privateFlag4096 | flag4;
    /**
     * The tracing mode uses two bits. Neither set means disabled, and exactly one set picks
     * sampled or full. Both set matches none of the three tests.
     */
    public static final long maskTracing = tracingSampledBit | tracingFullBit;
    public static boolean isStackTelemetry(long flags) {
        return (flags & flag512) != 0;
    }

    public static boolean isMonitors(long flags) {
        return (flags & flag128) != 0;
    }

    public static boolean isExceptionProfiling(long flags) {
        return (flags & flag1024) != 0;
    }

    public static boolean isAllocationRecording(long flags) {
        return (flags & maskAll) != 0;
    }

    public static boolean isAllocationRecordingOnly(long flags) {
        // True only when bit 2 is set and both other allocation bits are clear. For example,
        // 2|8192 fails here but passes isAllocationSampledStacks.
        return (flags & maskAll) == flagTwo;
    }

    public static boolean isAllocationSampledStacks(long flags) {
        return (flags & maskAll) == maskAllocation;
    }

    public static boolean isAllocationObjectCounting(long flags) {
        return (flags & maskAll) == maskAllocationSampled;
    }

    public static boolean isCpuProfiling(long flags) {
        return (flags & flag4) != 0;
    }

    public static boolean isCpuProfilingOnly(long flags) {
        // True for exactly bit 4. For example, 4|8 equals flag12 and fails here.
        return (flags & maskCpuCallCounting) == flag4;
    }

    public static boolean isCpuProfilingAndTracing(long flags) {
        return (flags & maskCpuCallCounting) == flag12;
    }

    public static boolean isCpuCallCountingWithProfiling(long flags) {
        return (flags & maskCpuCallCounting) == flag4100;
    }

    public static boolean isDeadlockDetected(long flags) {
        return (flags & flag2048) != 0;
    }

    public static boolean isTracingDisabled(long flags) {
        return (flags & maskTracing) == noFlags;
    }

    public static boolean isTracingSampledMode(long flags) {
        return (flags & maskTracing) == tracingSampledBit;
    }

    public static boolean isTracingFullMode(long flags) {
        return (flags & maskTracing) == tracingFullBit;
    }

    public static boolean isCpuTracing(long flags) {
        return (flags & privateFlag8) != 0;
    }

    public static boolean isCpuCallCounting(long flags) {
        return (flags & privateFlag4096) != 0;
    }


    /**
     * A fresh map is built on every call, so callers can change it freely. It holds no entries for
     * flag65536 or the tracing mode bits.
     */
    public static HashMap<Long, String> flagNames() {
        HashMap<Long, String> allFlags = new HashMap<Long, String>();

        allFlags.put(privateFlagTwo, "ALLOCATION_RECORDING_BIT");
        allFlags.put(privateFlag8192, "ALLOCATION_RECORDING_SAMPLED_STACKS_BIT");
        allFlags.put(privateFlag16384, "ALLOCATION_RECORDING_OBJECT_COUNTING_BIT");
        allFlags.put(privateFlag4, "CPU_PROFILING_BIT");
        allFlags.put(privateFlag8, "CPU_TRACING_BIT");
        allFlags.put(privateFlag4096, "CPU_CALL_COUNTING_BIT");
        allFlags.put(flag128, "MONITORS_BIT");
        allFlags.put(flag256, "INTERNAL_ERROR_BIT");
        allFlags.put(flag512, "STACK_TELEMETRY");
        allFlags.put(flag1024, "EXCEPTION_PROFILING");
        allFlags.put(flag2048, "DEADLOCK_DETECTED");
        allFlags.put(flag32768, "TRACING_WILL_START");
        return allFlags;
    }
}

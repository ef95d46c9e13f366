/*
 * Decodes a packed long of profiling switches. Most settings are single bits tested with a nonzero
 * AND. The allocation, CPU and mode settings are groups: the flags are masked with allocationMask,
 * cpuMask or modeMask and the result is compared for equality with one named combination. Bits
 * outside the group are ignored, but an unlisted combination inside it matches no mode. flagNames
 * turns bit values back into readable names.
 */
package com.alvero.flags;

import java.util.HashMap;

public class ProfilingFlags {

    /**
     * The raw allocation and CPU bits stay private; callers build and test values through the
     * composite constants and methods below.
     */
    private static final long allocationRecordingBit = 2;
    private static final long allocationSampledStacksBit = 8192;
    private static final long allocationObjectCountingBit = 16384;
    private static final long cpuProfilingBit = 4;
    private static final long cpuTracingBit = 8;
    private static final long cpuCallCountingBit = 4096;

    public static final long asyncSamplingBit = 0x20000;
    public static final long secondModeBit = 0x40000;
    public static final long noFlags = 0;
    public static final long monitorsBit = 128;
    public static final long internalErrorBit = 0x100;
    public static final long  stackTelemetryBit = 0x200;
    public static final long  exceptionProfilingBit = 0x400;
    public static final long  deadlockDetectedBit = 0x800;
    public static final long  tracingWillStartBit = 0x8000;
    public static final long  extraFlagBit = 0x10000;
    /**
     * allocationMask is 2 | 8192 | 16384 = 24578. Each allocation mode includes the recording bit
     * 2, so any of them also satisfies isAllocationRecording.
     */
    public static final long  allocationMask = allocationObjectCountingBit | allocationSampledStacksBit | allocationRecordingBit;
    public static final long  allocationPlainBit = allocationRecordingBit;
    public static final long  allocationSampledMode = allocationSampledStacksBit | allocationRecordingBit;
    public static final long  allocationCountingMode = allocationObjectCountingBit | allocationRecordingBit;
    /**
     * cpuMask is 4 | 8 | 4096 = 4108. Tracing mode is 12 and call counting mode is 4100, and both
     * contain the sampling bit 4.
     */
    public static final long  cpuMask = cpuCallCountingBit | cpuTracingBit | cpuProfilingBit;
    public static final long  cpuSamplingMode = cpuProfilingBit;
    public static final long cpuTracingMode = cpuTracingBit | cpuSamplingMode;
    public static final long cpuCallCountingMode = cpuCallCountingBit | cpuSamplingMode;
    /**
     * The mode uses two bits. Neither set means the default mode, and exactly one set picks async
     * sampling or the second mode. Both set matches none of the three tests.
     */
    public static final long modeMask = asyncSamplingBit | secondModeBit;
    public static boolean isStackTelemetry(long flags) {
        return (flags & stackTelemetryBit) != 0;
    }

    public static boolean isMonitors(long flags) {
        return (flags & monitorsBit) != 0;
    }

    public static boolean isExceptionProfiling(long flags) {
        return (flags & exceptionProfilingBit) != 0;
    }

    /**
     * True if any allocation bit is set, even for a combination such as 8 alone, which matches
     * none of the three exact allocation modes below.
     */
    public static boolean isAllocationRecording(long flags) {
        return (flags & allocationMask) != 0;
    }

    public static boolean isAllocationRecordingOnly(long flags) {
        return (flags & allocationMask) == allocationPlainBit;
    }

    public static boolean isAllocationSampledStacks(long flags) {
        return (flags & allocationMask) == allocationSampledMode;
    }

    public static boolean isAllocationObjectCounting(long flags) {
        return (flags & allocationMask) == allocationCountingMode;
    }

    /**
     * Tests only bit 4, so it is true for all three CPU modes, since each of them includes that
     * bit.
     */
    public static boolean isCpuProfiling(long flags) {
        return (flags & cpuProfilingBit) != 0;
    }

    public static boolean isCpuProfilingOnly(long flags) {
        // True for exactly bit 4. For example, 4|8 equals cpuTracingMode and fails here.
        return (flags & cpuMask) == cpuSamplingMode;
    }

    public static boolean isCpuProfilingAndTracing(long flags) {
        return (flags & cpuMask) == cpuTracingMode;
    }

    /**
     * 4100 passes here, but 4100 | 8 = 4108 fails, because all three CPU bits together match no
     * mode.
     */
    public static boolean isCpuCallCountingWithProfiling(long flags) {
        return (flags & cpuMask) == cpuCallCountingMode;
    }

    public static boolean isDeadlockDetected(long flags) {
        return (flags & deadlockDetectedBit) != 0;
    }

    /**
     * Bits outside modeMask are ignored, so flags 0x400 with neither mode bit set still count as
     * the default mode.
     */
    public static boolean isDefaultMode(long flags) {
        return (flags & modeMask) == noFlags;
    }

    public static boolean isAsyncSamplingMode(long flags) {
        return (flags & modeMask) == asyncSamplingBit;
    }

    public static boolean isSecondMode(long flags) {
        return (flags & modeMask) == secondModeBit;
    }

    /**
     * Unlike isCpuProfilingAndTracing, this checks bit 8 by itself, so it is true even when bit 4
     * is clear.
     */
    public static boolean isCpuTracing(long flags) {
        return (flags & cpuTracingBit) != 0;
    }

    public static boolean isCpuCallCounting(long flags) {
        return (flags & cpuCallCountingBit) != 0;
    }


    /**
     * A fresh map is built on every call, so callers can change it freely. It holds no entries for
     * extraFlagBit or the mode bits.
     */
    public static HashMap<Long, String> flagNames() {
        HashMap<Long, String> allFlags = new HashMap<Long, String>();

        allFlags.put(allocationRecordingBit, "ALLOCATION_RECORDING_BIT");
        allFlags.put(allocationSampledStacksBit, "ALLOCATION_RECORDING_SAMPLED_STACKS_BIT");
        allFlags.put(allocationObjectCountingBit, "ALLOCATION_RECORDING_OBJECT_COUNTING_BIT");
        allFlags.put(cpuProfilingBit, "CPU_PROFILING_BIT");
        allFlags.put(cpuTracingBit, "CPU_TRACING_BIT");
        allFlags.put(cpuCallCountingBit, "CPU_CALL_COUNTING_BIT");
        allFlags.put(monitorsBit, "MONITORS_BIT");
        allFlags.put(internalErrorBit, "INTERNAL_ERROR_BIT");
        allFlags.put(stackTelemetryBit, "STACK_TELEMETRY");
        allFlags.put(exceptionProfilingBit, "EXCEPTION_PROFILING");
        allFlags.put(deadlockDetectedBit, "DEADLOCK_DETECTED");
        allFlags.put(tracingWillStartBit, "TRACING_WILL_START");
        return allFlags;
    }
}

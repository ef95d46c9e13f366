/*
 * Decodes a long probe-state bit set. Single-bit features such as MONITORS_BIT are tested with a
 * non-zero AND. The allocation, CPU and mode groups are multi-bit fields: each is masked and
 * compared with exact combinations, so within a group at most one mode predicate can be true.
 * getFlagNames returns a fresh map from bit values to names.
 */
package com.alvero.protocol;

import java.util.HashMap;

public class ProfilingFlags {

  /**
   * These private bits are exposed only through the combined masks and modes below.
   */
  private static final long ALLOCATION_RECORDING_BIT = 0x0002;
  private static final long ALLOCATION_SAMPLED_STACKS_BIT = 0x2000;
  private static final long ALLOCATION_OBJECT_COUNTING_BIT = 0x4000;
  private static final long CPU_PROFILING_BIT = 0x0004;
  private static final long CPU_TRACING_BIT = 0x0008;
  private static final long CPU_CALL_COUNTING_BIT = 0x1000;
  public static final long MODE_ASYNC_SAMPLING = 0x20000;
  public static final long MODE_SECOND = 0x40000;
  /**
   * Zero means neither mode bit is set, which is what isDefaultMode tests.
   */
  public static final long MODE_DEFAULT = 0x0;

  public static final long MONITORS_BIT = 0x80;
  public static final long INTERNAL_ERROR_BIT = 0x100;
  public static final long STACK_TELEMETRY_BIT = 0x200;
  public static final long EXCEPTION_PROFILING_BIT = 0x400;
  public static final long DEADLOCK_DETECTED_BIT = 0x800;
  public static final long TRACING_WILL_START_BIT = 0x8000;
  public static final long EXTRA_FLAG_BIT = 0x10000;

  /**
   * Every allocation mode includes the recording bit, so the sampled and counting bits only have
   * meaning together with it.
   */
  public static final long ALLOCATION_MASK  = ALLOCATION_RECORDING_BIT | ALLOCATION_SAMPLED_STACKS_BIT | ALLOCATION_OBJECT_COUNTING_BIT;
  public static final long ALLOCATION_PLAIN_BIT         = ALLOCATION_RECORDING_BIT;
  public static final long ALLOCATION_SAMPLED_MODE      = ALLOCATION_RECORDING_BIT | ALLOCATION_SAMPLED_STACKS_BIT;
  public static final long ALLOCATION_COUNTING_MODE     = ALLOCATION_RECORDING_BIT | ALLOCATION_OBJECT_COUNTING_BIT;

  public static final long CPU_MASK                     = CPU_PROFILING_BIT | CPU_TRACING_BIT | CPU_CALL_COUNTING_BIT;
  public static final long CPU_SAMPLING_MODE            = CPU_PROFILING_BIT;
  public static final long CPU_TRACING_MODE             = CPU_PROFILING_BIT | CPU_TRACING_BIT;
  public static final long CPU_CALL_COUNTING_MODE       = CPU_PROFILING_BIT | CPU_CALL_COUNTING_BIT;

  public static final long MODE_MASK  = MODE_ASYNC_SAMPLING | MODE_SECOND;

  public static boolean isStackTelemetry(long probeState) {
    return (probeState & STACK_TELEMETRY_BIT) != 0;
  }

  public static boolean isMonitorProfiling(long probeState) {
    return (probeState & MONITORS_BIT) != 0;
  }

  public static boolean isExceptionProfiling(long probeState) {
    return (probeState & EXCEPTION_PROFILING_BIT) != 0;
  }

  /**
   * True for any allocation bit, including a lone 0x2000, which none of the three exact allocation
   * modes matches.
   */
  public static boolean isAllocationRecording(long probeState) {
    return (probeState & ALLOCATION_MASK) != 0;
  }
  
  /**
   * This is an exact match, so 0x2002 masks to 0x2002, is not equal to 0x0002, and returns false
   * here.
   */
  public static boolean isPlainAllocationRecording(long probeState) {
    return (probeState & ALLOCATION_MASK) == ALLOCATION_PLAIN_BIT;
  }
  
  public static boolean isSampledAllocationRecording(long probeState) {
    return (probeState & ALLOCATION_MASK) == ALLOCATION_SAMPLED_MODE;
  }

  public static boolean isCountingAllocationRecording(long probeState) {
    return (probeState & ALLOCATION_MASK) == ALLOCATION_COUNTING_MODE;
  }

  /**
   * Only the profiling bit is tested, so a state of 0x0008 alone fails both this and isTracing.
   */
  public static boolean isCpuProfiling(long probeState) {
    return (probeState & CPU_PROFILING_BIT) != 0;
  }

  public static boolean isSampling(long probeState) {
    return (probeState & CPU_MASK) == CPU_SAMPLING_MODE;
  }

  /**
   * 0x000C masks to CPU_TRACING_MODE and returns true, while 0x100C matches no CPU mode at all.
   */
  public static boolean isTracing(long probeState) {
    return (probeState & CPU_MASK) == CPU_TRACING_MODE;
  }
  
  public static boolean isCallCounting(long probeState) {
    return (probeState & CPU_MASK) == CPU_CALL_COUNTING_MODE;
  }

  public static boolean isDeadlockDetected(long probeState) {
    return (probeState & DEADLOCK_DETECTED_BIT) != 0;
  }

  /**
   * If both mode bits are set (0x60000), none of the three mode predicates is true.
   */
  public static boolean isDefaultMode(long probeState) {
    return (probeState & MODE_MASK) == 0;
  }

  public static boolean isAsyncSampling(long probeState) {
    return (probeState & MODE_MASK) == MODE_ASYNC_SAMPLING;
  }

  public static boolean isSecondMode(long probeState) {
    return (probeState & MODE_MASK) == MODE_SECOND;
  }

  /**
   * Unlike isTracing, this ignores the profiling bit, so 0x0008 alone returns true.
   */
  public static boolean isCpuTracingEnabled(long probeState) {
    return (probeState & CPU_TRACING_BIT) != 0;
  }

  public static boolean isCpuCallCountingEnabled(long probeState) {
    return (probeState & CPU_CALL_COUNTING_BIT) != 0;
  }

  /**
   * A new map is built on each call; EXTRA_FLAG_BIT and the MODE_ values have no entry, and some
   * names do not match the constant names.
   */
  public static HashMap<Long, String> getFlagNames() {
    HashMap<Long, String> result = new HashMap<Long, String>();
    result.put(ALLOCATION_RECORDING_BIT, "ALLOCATION_RECORDING_BIT");
    result.put(ALLOCATION_SAMPLED_STACKS_BIT, "ALLOCATION_RECORDING_SAMPLED_STACKS_BIT");
    result.put(ALLOCATION_OBJECT_COUNTING_BIT, "ALLOCATION_RECORDING_OBJECT_COUNTING_BIT");

    result.put(CPU_PROFILING_BIT, "CPU_PROFILING_BIT");
    result.put(CPU_TRACING_BIT, "CPU_TRACING_BIT");
    result.put(CPU_CALL_COUNTING_BIT, "CPU_CALL_COUNTING_BIT");

    result.put(MONITORS_BIT, "MONITORS_BIT");
    result.put(INTERNAL_ERROR_BIT, "INTERNAL_ERROR_BIT");
    result.put(STACK_TELEMETRY_BIT, "STACK_TELEMETRY");
    result.put(EXCEPTION_PROFILING_BIT, "EXCEPTION_PROFILING");
    result.put(DEADLOCK_DETECTED_BIT, "DEADLOCK_DETECTED");
    result.put(TRACING_WILL_START_BIT, "TRACING_WILL_START");
    return result;
  }
}

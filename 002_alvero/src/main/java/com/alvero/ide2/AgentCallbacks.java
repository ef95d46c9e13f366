package com.alvero.ide2;

/**
 * IDE-side lookups used by PluginServer to answer profiler requests.
 */
public interface AgentCallbacks {
  /**
   * fieldName may be null when only the class is asked for.
   */
  boolean openClass(String className, /*Nullable*/ String fieldName);

  boolean openMethod(String className, String methodName, String[] parameterTypes, /*Nullable*/ String sourceFileName, int lineNumber);

  boolean openLine(String className, int line);

  /*Nullable*/ String processCommand(String command);
}

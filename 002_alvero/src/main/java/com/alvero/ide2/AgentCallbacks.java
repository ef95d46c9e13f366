package com.alvero.ide2;

/**
 * IDE-side lookups used by PluginServer to answer profiler requests.
 */
public interface AgentCallbacks {
  /**
   * inFile may be null when the source file is unknown.
   */
  boolean hasClass(String frameClassname, /*Nullable*/ String inFile);

  boolean hasMethod(String frameClassname, String methodName, String[] parameterTypes, /*Nullable*/ String returnType, int access);

  boolean hasLine(String fileOrClass, int line);

  /*Nullable*/ String resolveName(String classname);
}

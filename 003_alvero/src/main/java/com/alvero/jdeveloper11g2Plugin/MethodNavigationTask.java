/*
 * Carries the class name, method name and parameter type names from SourceNavigator.openMethod to
 * the event thread, where navigateToMethod finds the member and moves the caret.
 */
package com.alvero.jdeveloper11g2Plugin;

import com.alvero.ide2.PluginLog;
import com.alvero.util.MutableBoolean;

/**
 * Event-thread half of openMethod; navigateToMethod's answer is written to the shared result before
 * invokeAndWait returns.
 */
class MethodNavigationTask implements Runnable {
    final SourceNavigator navigator;
    final MutableBoolean result;
    final String className;
    final String methodName;
    /**
     * These are compared by TypeNameResolver with each candidate's declared parameter types;
     * openMethod rejects a null array before this point.
     */
    final String[] parameterTypes;

    MethodNavigationTask(SourceNavigator navigator, MutableBoolean result, String className, String methodName, String[] parameterTypes) {
        this.navigator = navigator;
        this.result = result;
        this.className = className;
        this.methodName = methodName;
        this.parameterTypes = parameterTypes;
    }

    public void run() {
        try {
            result.set(SourceNavigator.navigateToMethod(className, methodName, parameterTypes));
            PluginLog.log("normal exit");
        } catch (Throwable t) {
            PluginLog.logThrowable(t);
        }
    }
}

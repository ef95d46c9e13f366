/*
 * Event-thread half of SourceNavigator.openClass: it runs the field lookup and stores the answer
 * in the shared flag, which openClass reads after invokeAndWait returns.
 */
package com.alvero.jdeveloper11g2Plugin;

import com.alvero.ide2.PluginLog;
import com.alvero.util.MutableBoolean;

class FieldNavigationTask implements Runnable {
    final SourceNavigator navigator;
    final MutableBoolean result;
    final String className;
    final String fieldName;

    FieldNavigationTask(SourceNavigator navigator, MutableBoolean result, String className, String fieldName) {
        this.navigator = navigator;
        this.result = result;
        this.className = className;
        this.fieldName = fieldName;
    }
    public void run() {
        try {
            result.set(SourceNavigator.navigateToField(className, fieldName));
            PluginLog.log("normal exit");
        } catch (Throwable t) {
            PluginLog.logThrowable(t);
        }
    }
}

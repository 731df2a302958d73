/*
 * Implements DebugSettings with text debugging always reported as off and a setter that ignores
 * its argument.
 */
package com.dorvania.app.feature.debug;

public class DebugDrawerSettings implements DebugSettings {

    @Override
    public boolean isTextDebuggingEnabled() {
        return false;
    }

    @Override
    public void setTextDebuggingEnabled(boolean textDebuggingEnabled) {

    }

}

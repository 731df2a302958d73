/*
 * Contract for reading and setting whether text debugging is enabled.
 */
package com.dorvania.app.feature.debug;

public interface DebugSettings {

    boolean isTextDebuggingEnabled();

    void setTextDebuggingEnabled(boolean textDebuggingEnabled);

}

/*
 * Holds one static switch, which the options menu reads each time it is built.
 */
package com.norritro;

/**
 * OFF as shipped; not final, so a debug run can switch it on.
 */
public class DebugConfig {
    public static DebugMode debug = DebugMode.OFF;
}

/*
 * Two-valued switch held in DebugConfig.debug.
 */
package com.norritro;

/**
 * Whether the debug-only menu entries are shown.
 */
public enum DebugMode {
    ON, OFF
}

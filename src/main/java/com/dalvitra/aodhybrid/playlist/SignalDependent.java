/*
 * Marks items that expose a signal service string.
 */
package com.dalvitra.aodhybrid.playlist;

public interface SignalDependent {
    String getSignalService();
}

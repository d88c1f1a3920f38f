/*
 * Static crash-reporting hooks with empty bodies, so every call is discarded; the throwing private
 * constructor blocks instances, even through reflection.
 */
package com.dalvitra.aodhybrid;

/**
 * Fake crash reporting implementation.
 */
public class FakeCrashLibrary {
  private FakeCrashLibrary() {
    throw new AssertionError("No instances.");
  }

  public static void log(int priority, String tag, String message) {
  }

  public static void logWarning(Throwable t) {
  }

  public static void logError(Throwable t) {
  }

  
}

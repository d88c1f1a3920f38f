/*
 * Stand-in for ExoPlayer 1.x's UnsupportedDrmException.
 */
package com.google.android.exoplayer.drm;

/**
 * Lacks the library's second reason constant and its constructor that takes a cause.
 */
public final class UnsupportedDrmException extends Exception {

    public static final int REASON_UNSUPPORTED_SCHEME = 1;

    public final int reason;

    public UnsupportedDrmException(int reason) {
        super("Unsupported DRM, reason " + reason);
        this.reason = reason;
    }
}

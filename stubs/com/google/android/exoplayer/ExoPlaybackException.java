/*
 * Stand-in for ExoPlayer 1.x's ExoPlaybackException: a failure while preparing or playing.
 */
package com.google.android.exoplayer;

public final class ExoPlaybackException extends Exception {

    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}

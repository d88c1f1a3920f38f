/*
 * Stand-in for ExoPlayer 1.x's LoadControl.
 */
package com.google.android.exoplayer;

public interface LoadControl {
}

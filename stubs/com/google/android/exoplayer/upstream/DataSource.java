/*
 * Stand-in for ExoPlayer 1.x's DataSource.
 */
package com.google.android.exoplayer.upstream;

public interface DataSource {
}

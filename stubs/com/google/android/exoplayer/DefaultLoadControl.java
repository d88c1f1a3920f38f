/*
 * Stand-in for ExoPlayer 1.x's DefaultLoadControl: holds its allocator; nothing is loaded.
 */
package com.google.android.exoplayer;

import com.google.android.exoplayer.upstream.DefaultAllocator;

public final class DefaultLoadControl implements LoadControl {

    private final DefaultAllocator allocator;

    public DefaultLoadControl(DefaultAllocator allocator) {
        this.allocator = allocator;
    }
}

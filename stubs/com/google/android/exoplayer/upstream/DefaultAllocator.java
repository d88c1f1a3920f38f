/*
 * Stand-in for ExoPlayer 1.x's DefaultAllocator: holds its segment size; nothing is allocated.
 */
package com.google.android.exoplayer.upstream;

public final class DefaultAllocator {

    private final int individualAllocationSize;

    public DefaultAllocator(int individualAllocationSize) {
        this.individualAllocationSize = individualAllocationSize;
    }
}

/*
 * Stand-in for ExoPlayer 1.x's DefaultUriDataSource: holds what it is given; no chunk is loaded.
 */
package com.google.android.exoplayer.upstream;

import android.content.Context;

public final class DefaultUriDataSource implements DataSource {

    private final Context context;
    private final BandwidthMeter listener;
    private final String userAgent;

    public DefaultUriDataSource(Context context, BandwidthMeter listener, String userAgent) {
        this.context = context;
        this.listener = listener;
        this.userAgent = userAgent;
    }
}

/*
 * A TV playlist entry whose signal service is the prefix joined to the signal name.
 */
package com.dalvitra.aodhybrid.playlist;

public final class TvItem extends MediaItem implements SignalDependent {

    private String signalService;

    public TvItem(String channelId, String signal, String prefix) {
        // The channel id becomes the URL, the signal becomes the key name, and transport is 2.
        super(MediaType.TV, channelId, 2, signal);
        signalService = prefix + signal;
    }

    @Override
    public String getSignalService() {
        return signalService;
    }

}

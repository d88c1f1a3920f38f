/*
 * A radio playlist entry whose signal service string is the prefix joined to the signal name, plus
 * a cover URL.
 */
package com.dalvitra.aodhybrid.playlist;

public final class RadioItem extends MediaItem implements SignalDependent {

    private String signalService;
    private String coverUrl;

    public RadioItem(String radioId, String signal, String prefix, String coverUrl) {
        // The radio id becomes the URL, the signal becomes the key name, and transport is 2.
        super(MediaType.RADIO, radioId, 2, signal);
        // Prefix "p/" and signal "s1" give "p/s1".
        signalService = prefix + signal;
        this.coverUrl = coverUrl;
    }

    @Override
    public String getSignalService() {
        return signalService;
    }

    public String getCoverUrl() {
        return coverUrl;
    }
}

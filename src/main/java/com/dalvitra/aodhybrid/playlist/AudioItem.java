/*
 * A playlist entry for an audio track that also carries the URL of its cover image.
 */
package com.dalvitra.aodhybrid.playlist;

import com.google.common.base.MoreObjects;

public class AudioItem extends MediaItem {

    private String coverUrl;

    public AudioItem(String url, String keyName,  String coverUrl) {
        // Audio items always use transport 0.
        super(MediaType.AUDIO, url, 0,keyName);
        this.coverUrl = coverUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    @Override
    public String toString() {
        // Wraps the parent's string form under "MediaItem" and adds the cover URL.
        return MoreObjects.toStringHelper(this)
            .add("MediaItem",super.toString())
            .add("coverUrl",coverUrl)
            .toString();
    }
}

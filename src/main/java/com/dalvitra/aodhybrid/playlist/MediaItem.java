/*
 * Abstract serializable base for every playlist entry, holding the media type, URL, key name and
 * an integer transport code set by subclasses.
 */
package com.dalvitra.aodhybrid.playlist;

import com.google.common.base.MoreObjects;

import java.io.Serializable;

public abstract class MediaItem implements Serializable{

    protected MediaType mediaType;
    protected String url;
    protected String keyName;

    public MediaType getMediaType() {
        return mediaType;
    }

    public String getUrl() {
        return url;
    }

    public int getTransport() {
        return transport;
    }

    public String getKeyName() {
        return keyName;
    }

    /**
     * Subclasses shown here pass 0 for audio and video items and 2 for radio and TV items.
     */
    protected int transport;

    public MediaItem(MediaType mediaType, String url, int transport, String keyName) {
        this.mediaType = mediaType;
        this.url = url;
        this.transport = transport;
        this.keyName = keyName;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("mediaType", mediaType)
            .add("keyName", keyName)
            .add("url",url)
            .add("transport",transport)
            .toString();
    }

   /**
    * The four kinds of item; each subclass fixes its own kind in its constructor.
    */
   public enum  MediaType {VIDEO, AUDIO, TV, RADIO}

}

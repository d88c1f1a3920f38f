/*
 * A video playlist entry with an optional default language and a preroll flag.
 */
package com.dalvitra.aodhybrid.playlist;

public final class VideoItem extends MediaItem {

    /**
     * Stays null unless given through the three-argument constructor or the setter.
     */
    private String defaultLanguage;

    /**
     * False unless setPreroll is called.
     */
    private boolean preroll = false;

    public VideoItem(String videoId, String keyName) {
        // Video items always use transport 0.
        super(MediaType.VIDEO, videoId, 0, keyName);
    }

    public VideoItem(String videoId, String keyName, String language){
        this(videoId,keyName);
        defaultLanguage = language;
    }

    public void setDefaultLanguage(String defaultLanguage) {
        this.defaultLanguage = defaultLanguage;
    }

    public String getDefaultLanguage() {
        return defaultLanguage;
    }

    public void setPreroll(boolean preroll) {
        this.preroll = preroll;
    }

    public boolean isPreroll() {
        return preroll;
    }
}

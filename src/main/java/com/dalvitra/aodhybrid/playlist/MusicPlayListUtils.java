/*
 * Expands one audio URL into a playlist of numbered audio segments that share a base path and a
 * cover image.
 */
package com.dalvitra.aodhybrid.playlist;

import com.dalvitra.aodhybrid.AodUrl;

import java.util.Locale;

import timber.log.Timber;

public class MusicPlayListUtils {

    /**
     * The greedy ".*" matches from the first "audio-" through the last ".mpd", so everything from
     * there to the end of that match is stripped.
     */
    private static final String playListCurrentRegex = "(audio-.*\\.mpd)";

    public static PlayList playListFromAudioUrl(AodUrl aodUrl) {
        PlayList playList =new PlayList();
        int length = aodUrl.getPlayListLength();
        // Example: ".../show/audio-03.mpd" gives the base path ".../show/".
        String basePath = aodUrl.getMediaUrl().replaceFirst(playListCurrentRegex,"");
        Timber.d("Base path: %s", basePath);
        String defaultLanguage;
        if (aodUrl.getLanguage()!=null){
            defaultLanguage = aodUrl.getLanguage();
        } else {
            defaultLanguage = "en";
        }
        // With key "abc" and no language set, the cover is basePath + "abc_en.jpg".
        String coverUrl = basePath + aodUrl.getKeyName() + "_" + defaultLanguage + ".jpg";
        Timber.d("Cover URL: %s", coverUrl);
        for(int i=0; i<length; i++){
            // Two-digit zero padding: i=3 gives "audio-03.mpd", while i=100 gives "audio-100.mpd".
            // A length of zero or less leaves the list empty.
            String url = basePath + String.format(Locale.US, "audio-%02d.mpd", i);
            Timber.d("Added URL: %s", url);
            playList.add(new AudioItem(url, aodUrl.getKeyName(), coverUrl));
        }
        // An out-of-range current index is ignored, leaving item 0 selected.
        playList.setItemIndex(aodUrl.getPlayListCurrent());
        return playList;
    }
}

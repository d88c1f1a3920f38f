/*
 * Holds the AodUrl of a radio stream together with a cover image URL. The constructor builds that
 * URL once, using the key name as both folder and file name.
 */
package com.dalvitra.aodhybrid;

import java.io.Serializable;

import timber.log.Timber;

public class RadioInfo implements Serializable {

    private AodUrl mAodUrl;
    private String coverUrl;

    RadioInfo(AodUrl aodUrl) {
        this.mAodUrl = aodUrl;
        // A key name of abc gives a path ending in radio/abc/abc.png.
        this.coverUrl = "https://media.portal.example/media/radio/" + mAodUrl.getKeyName() + "/" + mAodUrl.getKeyName() + ".png";
        Timber.d("Cover URL: %s", coverUrl );
    }

    public AodUrl getAodUrl() {
        return mAodUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }
}
